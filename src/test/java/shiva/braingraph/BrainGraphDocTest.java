/*
 * Exercises BrainGraphDoc's add, removeLabel and setParent on a fixed three-label graph. It checks
 * the roots set, parent links, row order, dirty flag and the property change that each operation
 * fires. The listener is attached only after the graph is built, so the setup's own changes are
 * never recorded.
 */
package shiva.braingraph;

import static org.junit.Assert.*;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/** The label rules the workspace's add, remove and reparent jobs rest on. */
public class BrainGraphDocTest {
    /**
     * Every PropertyChangeEvent fired after graph() returns, in order; last() reads the most
     * recent one.
     */
    private final List m_events = new ArrayList();

    /**
     * Builds labels 1, 3 and 5 with 5 as a child of 3, then clears the dirty flag so each test
     * sees only whether its own change sets it.
     */
    private BrainGraphDoc graph() {
        BrainGraphDoc doc = new BrainGraphDoc();
        doc.add(1, Color.red, "CH", "Cerebrum");
        doc.add(3, Color.blue, "BS", "Brain stem");
        doc.add(5, Color.green, "TH", "Thalamus");
        doc.setParent(5, 3);
        doc.setDirty(false);
        doc.addPropertyChangeListener(e -> m_events.add(e));
        return doc;
    }

    private PropertyChangeEvent last() {
        return (PropertyChangeEvent) m_events.get(m_events.size() - 1);
    }

    @Test public void addInsertsInIdOrderAsARootOrOverwritesAnExistingId() {
        BrainGraphDoc doc = graph();
        BrainLabel added = doc.add(2, Color.black, "CTX", "Cortex");
        // Ids 1, 3 and 5 sit at rows 0, 1 and 2. Id 2 sorts between 1 and 3, so it lands at row 1.
        assertEquals(1, doc.getRowOf(2));
        assertTrue(doc.getRoots().contains(added));
        assertEquals(BrainGraphDoc.PROP_LABEL_ADDED, last().getPropertyName());
        assertTrue(doc.isDirty());

        BrainLabel th = doc.getLabel(5);
        // Adding an id that already exists returns the same label object with the new tag. It
        // keeps that label's parent and fires a changed event instead of an added one.
        assertSame(th, doc.add(5, Color.white, "THL", "Thalamus proper"));
        assertEquals("THL", th.getTag());
        assertSame(doc.getLabel(3), th.getParent());
        assertEquals(BrainGraphDoc.PROP_LABEL_CHANGED, last().getPropertyName());
    }

    @Test public void removeMakesTheChildrenRoots() {
        BrainGraphDoc doc = graph();
        BrainLabel th = doc.getLabel(5);
        doc.removeLabel(3);
        assertNull(doc.getLabel(3));
        assertEquals(2, doc.size());
        assertNull(th.getParent());
        assertEquals(new HashSet(Arrays.asList(doc.getLabel(1), th)), doc.getRoots());
        // The new value is a pair: the removed label, then an array of the children it released as
        // roots.
        Object[] removed = (Object[]) last().getNewValue();
        assertEquals(3, ((BrainLabel) removed[0]).getId());
        assertSame(th, ((BrainLabel[]) removed[1])[0]);

        // Removing an id that is already gone must fire no event.
        int events = m_events.size();
        doc.removeLabel(3);
        assertEquals(events, m_events.size());
    }

    @Test public void setParentMovesALabelAndRefusesACycle() {
        BrainGraphDoc doc = graph();
        doc.setParent(3, 1);
        assertSame(doc.getLabel(1), doc.getLabel(3).getParent());
        assertFalse(doc.getRoots().contains(doc.getLabel(3)));
        assertSame(doc.getLabel(3), last().getOldValue());

        // Label 3 is now under 1 and label 5 is under 3, so making 1 a child of 5 would close the
        // loop 1, 3, 5, 1.
        try {
            doc.setParent(1, 5);
            fail("a cycle was made");
        } catch (IllegalArgumentException expected) {
        }
        assertNull(doc.getLabel(1).getParent());

        // A parent id of -1 makes the label a root again.
        doc.setParent(3, -1);
        assertTrue(doc.getRoots().contains(doc.getLabel(3)));
    }
}
