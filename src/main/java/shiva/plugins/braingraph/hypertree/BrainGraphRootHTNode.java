/*
 * Acts as a synthetic tree root above the visible top-level label nodes, drawn in white and named
 * "BrainGraph". Its tooltip and text show the document's "atlas" property when that is a non-empty
 * string.
 */
package shiva.plugins.braingraph.hypertree;

import edu.ucla.loni.braingraph.hypertree.HTNode;

import java.awt.Color;
import java.util.Collection;
import java.util.Iterator;

import shiva.braingraph.BrainGraphDoc;

public class BrainGraphRootHTNode implements HTNode {
    private BrainGraphDoc m_doc;
    private Collection m_children;
    
    public BrainGraphRootHTNode(BrainGraphDoc doc, Collection children) {
        m_doc = doc;
        // The collection is held, not copied, so later changes to it show in children().
        m_children = children;
    }
    
    public Iterator children() {
        return m_children.iterator();
    }
    
    /**
     * True when no top-level label is visible, for example when all of them are hidden.
     */
    public boolean isLeaf() {
        if (m_children.size() == 0) {
            return true;
        }
        
        return false;
    }
    
    public String getName() {
        return "BrainGraph";
    }

    public String getToolTipText() {
        return getAtlasName();
    }

    public Color getColor() {
        return Color.white;
    }
    
    public String toString() {
        return getAtlasName();
    }

    private String getAtlasName() {
        BrainGraphDoc doc = m_doc;
        if (doc != null) {
            String atlasName = (String)doc.getProperty("atlas");
            if (atlasName != null && atlasName.length() > 0) {
                return atlasName;
            }
        }
        return "BrainGraph";
    }
}
