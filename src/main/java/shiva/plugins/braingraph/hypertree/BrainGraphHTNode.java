package shiva.plugins.braingraph.hypertree;

import edu.ucla.loni.braingraph.hypertree.HTNode;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import shiva.braingraph.BrainGraphDoc;
import shiva.braingraph.BrainLabel;
import shiva.plugins.braingraph.Constants;

/**
 * Adapts a BrainLabel to HTNode; the subtree is copied once when built, so later label changes
 * need a rebuild.
 */
public class BrainGraphHTNode implements HTNode {
    /**
     * @return An <code>HTNode</code> that represents the given <code>BrainGraph</code>.
     */
    public static HTNode getHyperTree(BrainGraphDoc doc, boolean showRoot) {
        Collection roots = doc.getRoots();
        // A HashSet, so the order of top-level nodes is not the label order.
        Collection hyperRoots = new HashSet();

        // With no roots and no synthetic root, there is nothing to show.
        if (roots == null ||
            roots.size() == 0) {
            if (!showRoot) {
                return null;
            }
        }

        if (roots != null && roots.size() > 0) {
            Iterator iter = roots.iterator();
            while (iter.hasNext()) {
                BrainLabel label = (BrainLabel)iter.next();
                // Any non-null hide property skips the label together with its whole subtree.
                if (label.getProperty(Constants.PROP_HIDE_LABEL) != null) {
                    continue;
                }

                BrainGraphHTNode hyperNode = new BrainGraphHTNode(doc, label);

                hyperRoots.add(hyperNode);

                addChildren(doc,
                            hyperNode,
                            label.getChildren());
            }
        }

        // if we aren't to show a root, use one of the top layer
        if (!showRoot) {
            // With several visible roots this picks an arbitrary one, and the rest are not shown;
            // with none visible there is no tree.
            if (hyperRoots.isEmpty()) {
                return null;
            }
            return (BrainGraphHTNode)hyperRoots.iterator().next();
        }

        // create an ad hoc root
        // Wraps all visible top-level nodes, even when that set is empty.
        return new BrainGraphRootHTNode(doc, hyperRoots);
    }

    private static void addChildren(BrainGraphDoc doc,
                                    BrainGraphHTNode parent,
                                    Collection labels) {
        Iterator iter = labels.iterator();
        while (iter.hasNext()) {
            BrainLabel label = (BrainLabel)iter.next();
            // Hidden labels are pruned with their descendants, as at the top level.
            if (label.getProperty(Constants.PROP_HIDE_LABEL) != null) {
                continue;
            }

            BrainGraphHTNode childNode = new BrainGraphHTNode(doc, label);
            parent.addChild(childNode);

            addChildren(doc, childNode, label.getChildren());
        }
    }

    // member vars ------------------------------------------------------------
    private Collection m_children;

    private BrainGraphDoc m_graph;
    private BrainLabel m_node;
    /**
     * This class only stores and returns the map and never fills it.
     */
    private HashMap m_node2HyperMap;

    public BrainGraphHTNode(BrainGraphDoc graph, BrainLabel node) {
        m_graph = graph;
        m_node = node;
        m_children = new LinkedList();
    }

    public void addChild(BrainGraphHTNode child) {
        // There is no equals override, so duplicates are detected by identity.
        if (child == null ||
            m_children.contains(child)) {
            return;
        }

        m_children.add(child);
    }

    /**
     * @see HTNode
     */
    public Iterator children() {
        return m_children.iterator();
    }

    /**
     * @see HTNode
     */
    public boolean isLeaf() {
        if (m_children.size() == 0) {
            return true;
        }

        return false;
    }

    /**
     * @see HTNode
     */
    public String getName() {
        return m_node.getTag();
    }

    public String getToolTipText() {
        return m_node.getDescription();
    }

    /**
     * @see HTNode
     */
    public Color getColor() {
        return m_node.getColor();
    }

    public BrainGraphDoc getGraph() {
        return m_graph;
    }

    /**
     * @return The related <code>BrainLabel</code> in the tree.
     */
    public BrainLabel getNode() {
        return m_node;
    }

    /**
     * @see java.lang.Object
     */
    public String toString() {
        // Lists the label's children, including hidden ones.
        return m_node.toString() + ": " + m_node.getChildren();
    }

    public HashMap getNode2HyperMap() {
        return m_node2HyperMap;
    }

    public void setNode2HyperMap(HashMap map) {
        m_node2HyperMap = map;
    }
}
