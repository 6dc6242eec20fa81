/*
 * Drives the reorient panel's actions against one 256-voxel volume and checks voxel values, shape,
 * naming, dirty state and the Revert and Save As buttons. The workspace is started once for the
 * class. Before each test every layer is closed, a volume of the bytes 0 to 255 is opened, and the
 * first list entry becomes the layer under test, so each test starts from the unturned data. The
 * helpers find the panel's list and buttons by type and text, and read voxels of the layer's
 * current source. The actions change that source, while m_data keeps the opened volume for
 * comparison.
 */
package shiva.editworkspace.reorient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static shiva.editworkspace.paint.PaintFixture.*;

import java.awt.Container;
import java.awt.Graphics;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import shiva.core.Main;
import shiva.editworkspace.EditWorkSpace;
import shiva.editworkspace.openaction.OpenVolumeAction;
import shiva.util.VolumeBufferUtils;
import shiva.event.ShivaDataChangedEvent;
import shiva.event.ShivaEvent;
import shiva.event.ShivaListener;
import shiva.volume.CompositeLayer;
import shiva.volume.DrawSourceDownloader;
import shiva.volume.VirtualDrawSource;
import shiva.volume.VolumeBuffer;

/**
 * The reorient panel turns, mirrors and swaps the axes of the chosen layer, reverts, and saves the
 * result as a new file.
 */
public class ReOrientGUITest {
    private ReOrientGUI m_gui;
    private VolumeBuffer m_data;
    private CompositeLayer m_layer;

    @BeforeClass
    public static void start() {
        startEditWorkSpace();
    }

    @Before
    public void chooseLayer() throws Exception {
        closeAll();
        m_gui = ReOrientGUI.getInstance();
        // Voxel n holds n, so a moved value shows the position it came from.
        byte[] values = new byte[256];
        for (int n = 0; n < 256; n++)
            values[n] = (byte) n;
        m_data = openDataVolume(values);
        // Selecting the first entry makes the panel act on this layer.
        list().setSelectedIndex(0);
        m_layer = (CompositeLayer) list().getSelectedValue();
    }

    private Container content() {
        return m_gui.getDockPanel().getContentPane();
    }

    private JList list() {
        return (JList) find(content(), JList.class, null);
    }

    private AbstractButton button(String text) {
        return (AbstractButton) find(content(), AbstractButton.class, text);
    }

    /**
     * The layer's source after the last action: a new volume once turned, and m_data again after
     * Revert.
     */
    private VolumeBuffer current() {
        return (VolumeBuffer) m_layer.getSource();
    }

    private int at(int i, int j, int k) {
        return current().getDataBuffer().getElem(index(i, j, k));
    }

    @Test
    public void rotateAndMirrorTurnTheLayerAndRevertRestoresIt() {
        // rotateZ is a half turn about z, taking (x, y, z) to (7 - x, 7 - y, z) in the 8-wide x
        // and y, so the origin now holds the value from (7, 7, 0).
        m_gui.rotateZAction.actionPerformed(null);
        assertEquals(m_data.getDataBuffer().getElem(index(7, 7, 0)), at(0, 0, 0));
        assertEquals("data - reorient", current().getName());
        assertTrue(current().isDirty());
        assertTrue(button("Revert").isEnabled());

        // Mirroring x after the half turn leaves only the y flip, so the origin takes the value
        // from (0, 7, 0).
        m_gui.mirrorXAction.actionPerformed(null);
        assertEquals(m_data.getDataBuffer().getElem(index(0, 7, 0)), at(0, 0, 0));

        // Revert puts the opened volume object itself back and then disables its own button.
        button("Revert").doClick();
        assertSame(m_data, current());
        assertFalse(button("Revert").isEnabled());
    }

    @Test
    public void changesToTheTurnedVolumeReachTheComposite() {
        m_gui.rotateZAction.actionPerformed(null);
        final List heard = new ArrayList();
        ShivaListener listener = new ShivaListener() {
            public void shivaNotify(ShivaEvent e) { heard.add(e); }
        };
        // The listener is attached only around the change and removed before the assertion, so it
        // does not stay on the shared root composite.
        EditWorkSpace.rootComposite.addShivaListener(listener);
        // A change fired on the turned volume, not on m_data, must still reach the root composite
        // as a data-changed event.
        current().fireDataChanged();
        EditWorkSpace.rootComposite.removeShivaListener(listener);
        assertTrue(!heard.isEmpty() && heard.get(0) instanceof ShivaDataChangedEvent);
    }

    @Test
    public void axisSwapsTurnBothWaysAndChangeTheShape() {
        // Swapping x and z turns the 8 x 8 x 4 shape into 4 x 8 x 8.
        m_gui.swapXZAction.actionPerformed(null);
        assertEquals(4, current().getDimSize()[0]);
        assertEquals(8, current().getDimSize()[2]);
        // Swapping back gives a new volume whose 256 voxels equal the opened ones in order.
        m_gui.swapZXAction.actionPerformed(null);
        assertNotSame(m_data, current());
        for (int n = 0; n < 256; n++)
            assertEquals(m_data.getDataBuffer().getElem(n), current().getDataBuffer().getElem(n));
        // Each swap followed by its reverse must restore the data; one sample at (1, 2, 3) checks
        // each pair.
        for (ActionPair p : new ActionPair[] {
                new ActionPair(m_gui.swapXYAction, m_gui.swapYXAction),
                new ActionPair(m_gui.swapYZAction, m_gui.swapZYAction)}) {
            p.first.actionPerformed(null);
            p.second.actionPerformed(null);
            assertEquals(m_data.getDataBuffer().getElem(index(1, 2, 3)), at(1, 2, 3));
        }
        // half turns about x, y and z give the first orientation back, as do mirrors in y and z
        // with a half turn about x
        m_gui.rotateXAction.actionPerformed(null);
        m_gui.rotateYAction.actionPerformed(null);
        m_gui.rotateZAction.actionPerformed(null);
        assertEquals(m_data.getDataBuffer().getElem(index(1, 2, 3)), at(1, 2, 3));
        // Mirrors in y and z map (x, y, z) to (x, 7 - y, 3 - z), so (1, 2, 3) shows the value from
        // (1, 5, 0); a half turn about x is the same map and undoes it.
        m_gui.mirrorYAction.actionPerformed(null);
        m_gui.mirrorZAction.actionPerformed(null);
        assertEquals(m_data.getDataBuffer().getElem(index(1, 5, 0)), at(1, 2, 3));
        m_gui.rotateXAction.actionPerformed(null);
        assertEquals(m_data.getDataBuffer().getElem(index(1, 2, 3)), at(1, 2, 3));
    }

    /**
     * Holds an action and the action that reverses it, for the swap loop.
     */
    private static class ActionPair {
        final java.awt.event.ActionListener first, second;

        ActionPair(java.awt.event.ActionListener a, java.awt.event.ActionListener b) {
            first = a;
            second = b;
        }
    }

    @Test
    public void saveAsWritesTheTurnedVolume() throws Exception {
        m_gui.rotateYAction.actionPerformed(null);
        final VolumeBuffer turned = current();
        // The temporary file supplies a unique name and is deleted at once, so the save writes a
        // fresh pair under that name.
        File file = File.createTempFile("turned", ".img");
        file.delete();
        answer(new Runnable() {
            public void run() { button("Save As...").doClick(); }
        }, file);
        // After saving, the layer counts as unchanged: Revert is off and the turned volume is no
        // longer dirty.
        assertFalse(button("Revert").isEnabled());
        assertFalse(turned.isDirty());

        Hashtable props = new Hashtable();
        // The open action does nothing, so the reopened volume is only read back here.
        props.put("openAction", new shiva.io.OpenAction() {
            public void fileOpened(shiva.io.DocManager m, shiva.io.Document d, java.util.Map p) {}
        });
        VolumeBuffer reopened = (VolumeBuffer) Main.docManager.open(file, VolumeBuffer.class, props);
        for (int n = 0; n < 256; n++)
            assertEquals(turned.getDataBuffer().getElem(n), reopened.getDataBuffer().getElem(n));
        // Both files of the pair are removed: the chosen .img and the .hdr beside it.
        new File(file.getPath().replace(".img", ".hdr")).delete();
        file.delete();
    }

    @Test
    public void saveAsLeavesALayerThatIsNoVolumeAlone() {
        // An overlay whose source is a drawing source rather than a volume; its downloader reports
        // an 8 x 8 x 4 size and loads no data.
        CompositeLayer drawn = VolumeBufferUtils.createOverlayLayer(new VirtualDrawSource(new Hashtable(), new DrawSourceDownloader() {
            public double[] getRealSize() { return new double[] {8, 8, 4, 1}; }
            public double[] getOrigin() { return new double[] {-4, -4, -2, 0}; }
            public boolean downloadData(VirtualDrawSource s, double[] a, double[] b, int d1, int d2, int w, int h) { return false; }
            public String getName() { return "drawn"; }
            public String getDescription() { return null; }
            public Object drawSlice(Graphics g, VirtualDrawSource s, double[] a, double[] b, int d1, int d2, int w, int h) { return null; }
        }), 1);
        OpenVolumeAction.registerLayer(drawn, true);
        list().setSelectedValue(drawn, false);
        assertSame(drawn, list().getSelectedValue());
        // Save As on such a layer must leave the selection on it.
        button("Save As...").doClick();
        assertSame(drawn, list().getSelectedValue());
    }

    @Test
    public void thePanelShowsAndIsDisabledWithoutALayer() {
        ReOrientGUICreator cmd = ReOrientGUICreator.getInstance();
        // Selecting the creator and running it shows the panel; clearing it and running it again
        // at the end undoes this for the tests that follow.
        cmd.setSelected(true);
        cmd.actionPerformed(null);
        assertTrue(((java.awt.Component) m_gui.getDockPanel()).getParent() != null);
        assertTrue(button("XY").isEnabled());
        // With every layer closed there is nothing to act on, so the axis buttons are disabled.
        closeAll();
        assertFalse(button("XY").isEnabled());
        cmd.setSelected(false);
        cmd.actionPerformed(null);
    }
}
