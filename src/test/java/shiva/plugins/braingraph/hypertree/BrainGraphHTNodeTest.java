/*
 * Checks that a document whose only top-level label is hidden gives no hyperbolic tree, or only an
 * empty root when a synthetic root is asked for.
 */
package shiva.plugins.braingraph.hypertree;

import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

import shiva.braingraph.BrainGraphDoc;
import shiva.plugins.braingraph.Constants;

/** The hyperbolic view's tree, built from the document's visible labels. */
public class BrainGraphHTNodeTest {
    @Test public void hiddenTopLevelLabelsGiveNoTreeWithoutASyntheticRoot() {
        BrainGraphDoc doc = new BrainGraphDoc();
        doc.add(1, Color.red, "CH", "Cerebrum");
        doc.getLabel(1).setProperty(Constants.PROP_HIDE_LABEL, Boolean.TRUE);
        assertNull(BrainGraphHTNode.getHyperTree(doc, false));
        assertFalse(BrainGraphHTNode.getHyperTree(doc, true).children().hasNext());
    }
}
