/*
 * Checks that a BGTreeView attached to a document keeps its prefuse tree in step as labels are
 * added, reparented and removed. The tree is read from the private m_tree field by reflection, and
 * nodes are found by their tag column.
 */
package shiva.plugins.braingraph.prefuse;

import static org.junit.Assert.*;

import java.awt.Color;
import java.lang.reflect.Field;

import org.junit.Test;

import prefuse.data.Node;
import prefuse.data.Tree;
import shiva.braingraph.BrainGraphDoc;

/** The tree view follows the document's label events. */
public class BGTreeViewTest {
    private static Tree tree(BGTreeView view) throws Exception {
        Field f = BGTreeView.class.getDeclaredField("m_tree");
        f.setAccessible(true);
        return (Tree) f.get(view);
    }

    private static Node node(Tree tree, String tag) {
        for (java.util.Iterator i = tree.nodes(); i.hasNext(); ) {
            Node n = (Node) i.next();
            // Returns the first node whose tag matches, or null when no node has it.
            if (tag.equals(n.getString(Util.TAG)))
                return n;
        }
        return null;
    }

    @Test public void addReparentAndRemoveReachTheTree() throws Exception {
        BrainGraphDoc doc = new BrainGraphDoc();
        doc.add(1, Color.red, "CH", "Cerebrum");
        BGTreeView view = new BGTreeView();
        view.setDocument(doc);
        Tree tree = tree(view);
        // Two nodes: the view's root and the one label CH.
        assertEquals(2, tree.getNodeCount());

        doc.add(2, Color.green, "CTX", "Cortex");
        doc.setParent(2, 1);
        assertSame(node(tree, "CH"), node(tree, "CTX").getParent());
        // moved to top level, it hangs under the root, and can be moved back
        doc.setParent(2, -1);
        assertSame(tree.getRoot(), node(tree, "CTX").getParent());
        doc.setParent(2, 1);
        assertSame(node(tree, "CH"), node(tree, "CTX").getParent());

        doc.removeLabel(1);
        assertNull(node(tree, "CH"));
        assertSame(tree.getRoot(), node(tree, "CTX").getParent());
        // Removing CH lifts its child CTX to the root, leaving only the root and CTX.
        assertEquals(2, tree.getNodeCount());
    }
}
