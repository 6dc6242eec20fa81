/*
 * Drives the mask panel through its widgets and actions on the 8x8x4 volumes of PaintFixture, and
 * checks the mask voxel by voxel with count and index. Each test starts from closed volumes. Most
 * tests call generate, which opens a data volume, picks it as the source, types the range and
 * clicks generate. They then inspect or reshape the mask volume the painter holds.
 */
package shiva.editworkspace.maskpaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static shiva.editworkspace.paint.PaintFixture.*;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.DataBufferShort;
import java.util.HashMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import shiva.editworkspace.EditWorkSpace;
import shiva.editworkspace.drawingbar.DrawingBarGUICreator;
import shiva.editworkspace.openaction.OpenVolumeAction;
import shiva.event.ShivaEvent;
import shiva.event.ShivaListener;
import shiva.event.ShivaMouseEvent;
import shiva.plugins.ui.MySlider;
import shiva.sliceview.EditModeManager;
import shiva.tools.MaskPainter;
import shiva.volume.VolumeBuffer;

/**
 * The mask panel: threshold a data volume into a mask, paint and erase it, and reshape it.
 */
public class MaskPainterGUITest {
    private final EditModeManager m_modes = EditWorkSpace.editModeManager;
    private MaskPainterGUI m_gui;

    @BeforeClass
    public static void start() {
        startEditWorkSpace();
    }

    @Before
    public void panel() {
        closeAll();
        m_gui = MaskPainterGUI.getInstance();
    }

    /** opens the data, picks it in the list, sets the range by the boxes and generates the mask */
    private VolumeBuffer generate(byte[] data, int low, int high) throws Exception {
        openDataVolume(data);
        m_gui.srcList.setSelectedIndex(0);
        // A typed bound takes effect only when the box fires its action, which postActionEvent
        // does in place of pressing Enter.
        m_gui.highBox.setText("" + high);
        m_gui.highBox.postActionEvent();
        m_gui.lowBox.setText("" + low);
        m_gui.lowBox.postActionEvent();
        m_gui.generateButton.doClick();
        return MaskPainter.getMaskVolume();
    }

    /**
     * Fills the inclusive box with 200 in a 256-byte volume; block(2, 5, 2, 5, 1, 2) sets 4 * 4 *
     * 2 = 32 voxels, all inside the 100..255 range the tests threshold with.
     */
    private static byte[] block(int x0, int x1, int y0, int y1, int z0, int z1) {
        byte[] data = new byte[256];
        for (int k = z0; k <= z1; k++)
            for (int j = y0; j <= y1; j++)
                for (int i = x0; i <= x1; i++)
                    data[index(i, j, k)] = (byte) 200;
        return data;
    }

    @Test
    public void choosingALayerEnablesTheRangeStartingAt1() throws Exception {
        openDataVolume(new byte[256]);
        assertFalse(m_gui.generateButton.isEnabled());
        m_gui.srcList.setSelectedIndex(0);
        assertTrue(m_gui.generateButton.isEnabled());
        // Picking the layer sets the range to 1..255, and a bound typed above 255 is clamped to
        // 255 rather than kept.
        assertEquals(1, m_gui.lowBox.getValue());
        assertEquals(255, m_gui.highBox.getValue());
        m_gui.highBox.setText("300");
        m_gui.highBox.postActionEvent();
        assertEquals(255, m_gui.highBox.getValue());
    }

    @Test
    public void generateThresholdsTheRangeSetByTheBoxes() throws Exception {
        // Voxel n holds n, so the inclusive range 100..150 selects 51 voxels, from index 100 up to
        // but not including 151.
        byte[] data = new byte[256];
        for (int n = 0; n < 256; n++)
            data[n] = (byte) n;
        VolumeBuffer mask = generate(data, 100, 150);
        assertEquals("new mask volume", mask.getName());
        assertEquals(51, count(mask, 255));
        assertEquals(255, mask.getDataBuffer().getElem(100));
        assertEquals(0, mask.getDataBuffer().getElem(151));
        assertEquals(100, m_gui.rangeSlider.getLowValue());
        assertEquals(150, m_gui.rangeSlider.getHighValue());
        assertTrue(EditWorkSpace.rootComposite.indexOf(EditWorkSpace.maskPainter.getMaskLayer()) >= 0);
    }

    @Test
    public void draggingTheLowThumbSetsTheLowBound() throws Exception {
        openDataVolume(new byte[256]);
        m_gui.srcList.setSelectedIndex(0);
        // Sizing and laying out the slider places its inner sliders, so the thumb rectangle is a
        // real spot to press.
        m_gui.rangeSlider.setSize(300, 60);
        m_gui.rangeSlider.doLayout();
        MySlider low = (MySlider) m_gui.rangeSlider.getComponent(0);
        Rectangle r = low.getThumbRect();
        int x = r.x + r.width / 2, y = r.y + r.height / 2;
        // Press at the thumb centre, drag 100 pixels right, then release.
        low.dispatchEvent(new MouseEvent(low, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
        low.dispatchEvent(new MouseEvent(low, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x + 100, y, 0, false, MouseEvent.BUTTON1));
        low.dispatchEvent(new MouseEvent(low, MouseEvent.MOUSE_RELEASED, 0, 0, x + 100, y, 1, false, MouseEvent.BUTTON1));
        assertTrue(m_gui.lowBox.getValue() > 50);
        assertEquals(m_gui.rangeSlider.getLowValue(), m_gui.lowBox.getValue());
    }

    @Test
    public void maskModePaintsWithTheLeftButtonAndErasesWithTheRight() throws Exception {
        // The mask is the 32-voxel block at x and y 2..5, z 1..2.
        VolumeBuffer mask = generate(block(2, 5, 2, 5, 1, 2), 100, 255);
        m_modes.setMode(EditWorkSpace.maskPainter.getMaskMode());
        assertEquals(EditWorkSpace.maskPainter.getMaskMode(), m_modes.getMode());
        m_modes.setBrushSize(1);
        // With brush size 1 the left click paints only (0,0,0), outside the block, and the
        // right-button press erases (3,3,1) inside it, so the count stays 32.
        click(0, 0, 0);
        assertEquals(255, mask.getDataBuffer().getElem(index(0, 0, 0)));
        mouse(ShivaMouseEvent.MOUSE_PRESSED, 3, 3, 1, InputEvent.BUTTON3_DOWN_MASK);
        assertEquals(0, mask.getDataBuffer().getElem(index(3, 3, 1)));
        assertEquals(32, count(mask, 255));
        closeAll();
        assertEquals("no mask, back to view mode", m_modes.getViewMode(), m_modes.getMode());
    }

    @Test
    public void erodeAndDilateReshapeTheMask() throws Exception {
        VolumeBuffer mask = generate(block(2, 5, 2, 5, 1, 2), 100, 255);
        assertEquals(32, count(mask, 255));
        // Square dilation grows the block by one voxel each way to 6x6x4 = 144, which fits because
        // z 0..3 is the full depth; square erosion then restores exactly the 32.
        m_gui.squareDilateAction.actionPerformed(null);
        assertEquals(6 * 6 * 4, count(mask, 255));
        m_gui.squareErodeAction.actionPerformed(null);
        assertEquals(32, count(mask, 255));
        // Diamond dilation adds only face neighbours: 32 on the four sides (4 * 2 each) and 32
        // above and below (16 each).
        m_gui.diamondDilateAction.actionPerformed(null);
        assertEquals(32 + 32 + 32, count(mask, 255));
        m_gui.diamondErodeAction.actionPerformed(null);
        assertEquals(32, count(mask, 255));
        assertTrue(mask.isDirty());
    }

    @Test
    public void aSignedShortVolumeLeavesGenerateOffAndTheMaskInPlace() throws Exception {
        VolumeBuffer mask = generate(block(2, 5, 2, 5, 1, 2), 100, 255);
        OpenVolumeAction.openOverlayVolumeAction.fileOpened(EditWorkSpace.docManager,
                volume(new DataBufferShort(256)), new HashMap());
        // The signed-short overlay is item 1; picking it turns generating off and leaves the
        // earlier mask in place.
        m_gui.srcList.setSelectedIndex(1);
        assertFalse(m_gui.generateButton.isEnabled());
        assertEquals(mask, MaskPainter.getMaskVolume());
    }

    @Test
    public void reshapingTellsOfTheMaskNowShown() throws Exception {
        generate(block(2, 5, 2, 5, 1, 2), 100, 255);
        m_gui.squareDilateAction.actionPerformed(null);
        // Generating again replaces the dilated mask with a fresh one, and the erode event must
        // name this newer mask.
        VolumeBuffer mask = generate(block(2, 5, 2, 5, 1, 2), 100, 255);
        final Object[] told = new Object[1];
        ShivaListener listener = new ShivaListener() {
            public void shivaNotify(ShivaEvent e) {
                told[0] = e.getData();
            }
        };
        // Listening only around the erode records that action's event alone.
        EditWorkSpace.rootComposite.addShivaListener(listener);
        m_gui.squareErodeAction.actionPerformed(null);
        EditWorkSpace.rootComposite.removeShivaListener(listener);
        assertEquals(mask, told[0]);
    }

    @Test
    public void fillHolesAndLargestBlock() throws Exception {
        // Starts from the 144 voxels of a 6x6x4 block, removes the two inner voxels (3,3,1) and
        // (3,3,2), and adds a lone voxel at (0,7,0), which meets the block's voxel (1,6,0) only
        // along an edge: 144 - 2 + 1 = 143.
        byte[] data = block(1, 6, 1, 6, 0, 3);
        data[index(3, 3, 1)] = 0;
        data[index(3, 3, 2)] = 0;
        data[index(0, 7, 0)] = (byte) 200;
        VolumeBuffer mask = generate(data, 100, 255);
        assertEquals(143, count(mask, 255));
        // Both cut voxels are enclosed on every side, so filling holes gives 145.
        m_gui.fillHoleAction.actionPerformed(null);
        assertEquals(145, count(mask, 255));
        // Keeping the largest block drops the lone voxel, so touching along an edge does not join
        // it to the block: 144.
        m_gui.largestBlockAction.actionPerformed(null);
        assertEquals(144, count(mask, 255));
        assertEquals(0, mask.getDataBuffer().getElem(index(0, 7, 0)));
    }

    @Test
    public void showingThePanelShowsTheDrawingBar() {
        // Firing the selected creator docks the panel and selects the drawing bar, and firing it
        // deselected takes the panel out of its parent.
        MaskPainterGUICreator cmd = MaskPainterGUICreator.getInstance();
        cmd.setSelected(true);
        cmd.actionPerformed(null);
        assertTrue(((Component) m_gui.getDockPanel()).getParent() != null);
        assertTrue(DrawingBarGUICreator.getInstance().isSelected());
        cmd.setSelected(false);
        cmd.actionPerformed(null);
        assertEquals(null, ((Component) m_gui.getDockPanel()).getParent());
    }
}
