package edu.ucla.loni.braingraph.hypertree;

import java.awt.Color;
import java.util.Iterator;

/**
 * Stand-in for the hyperbolic tree library of package edu.ucla.loni.braingraph.hypertree, which
 * no registry serves: only the members this program calls. A node of the tree that HTView draws.
 */
public interface HTNode {
    /** @return the child HTNodes */
    Iterator children();

    boolean isLeaf();

    /** @return the text drawn at the node, and the name setCurrentNode looks up */
    String getName();

    Color getColor();

    String getToolTipText();
}
