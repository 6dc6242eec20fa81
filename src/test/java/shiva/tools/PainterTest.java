/*
 * Exercises the shared label painter and edit mode manager, which are static objects of
 * EditWorkSpace and keep their state from test to test. Before each test everything is closed and
 * a new all-zero data volume of 256 byte voxels is opened. Tests that paint first build a paint
 * volume from it. They then set label, brush size and mode, send clicks or mouse events through
 * PaintFixture, and read the results back by counting the voxels of a label.
 */
package shiva.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static shiva.editworkspace.paint.PaintFixture.*;

import java.awt.event.InputEvent;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JSpinner;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import shiva.core.ActionCommand;
import shiva.core.Main;
import shiva.core.ShivaGUI;
import shiva.editworkspace.EditWorkSpace;
import shiva.editworkspace.drawingbar.DrawingBarGUI;
import shiva.editworkspace.openaction.OpenVolumeAction;
import shiva.event.ShivaMouseEvent;
import shiva.sliceview.EditModeManager;
import shiva.tools.paint.BrushPaint;
import shiva.util.VolumeBufferUtils;
import shiva.volume.VolumeBuffer;
import shiva.volume.VolumeInfo;

/**
 * Label painting in the edit workspace: new paint volume, brush, fills, picking, undo and redo,
 * and the rules that keep protected labels, masks and the slice unchanged.
 */
public class PainterTest {
    /**
     * Because every test shares this painter, a test that sets a protected label or a mask layer
     * undoes it in a finally block.
     */
    private final Painter m_painter = EditWorkSpace.labelPainter;
    private final EditModeManager m_modes = EditWorkSpace.editModeManager;
    private VolumeBuffer m_data;

    @BeforeClass
    public static void start() {
        startEditWorkSpace();
    }

    @Before
    public void openVolume() throws Exception {
        closeAll();
        m_data = openDataVolume(new byte[256]);
    }

    /** a new 8-bit paint volume from the data volume, as newPaintVolume makes it */
    private VolumeBuffer paintVolume() {
        m_painter.setPaintLayer(VolumeBufferUtils.createPaintLayer(Painter.createPaintBuffer(m_data, 0), .3f));
        return m_painter.getPaintBuffer();
    }

    private static void run(String command) {
        ((ActionCommand) Main.getCommand(command)).actionPerformed(null);
    }

    /** waits for the 3D fills' worker threads, then lets the event thread show and close the progress dialogs they queued */
    private static void awaitFills() throws Exception {
        // Only threads whose own class is nested in Painter match the "$" prefix. Each is joined
        // for at most 30 seconds, so a fill still running after that does not hold the test.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getName().startsWith(Painter.class.getName() + "$")) t.join(30000);
        // An empty task waited for on the event thread runs only after the events the workers
        // queued before it.
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {}
        });
    }

    private void paint(int label, int brush, int i, int j, int k) {
        m_painter.setPaintLabelID(label);
        m_modes.setBrushSize(brush);
        // The mode is set last because the manager refuses paint modes while there is no paint
        // volume (see paintModesNeedAPaintVolume).
        m_modes.setMode(m_painter.getPaintMode());
        click(i, j, k);
    }

    @Test
    public void newPaintVolumeNeedsAnOverlay() throws Exception {
        closeAll();
        // After closeAll there is no overlay, so the warning must be among the texts answer
        // returns and no paint buffer may exist.
        List texts = answer(new Runnable() {
            public void run() { m_painter.newPaintVolume(); }
        }, null, "OK");
        assertTrue(texts.contains("Please open an overlay template first."));
        assertNull(m_painter.getPaintBuffer());
    }

    @Test
    public void newPaintVolumeTakesTheOverlayGeometryAndChosenType() throws Exception {
        // With the replies "8 bit" and "OK", the new buffer must report type 0, have as many
        // slices as the data volume and be in the root composite.
        answer(new Runnable() {
            public void run() { m_painter.newPaintVolume(); }
        }, null, "8 bit", "OK");
        VolumeBuffer vb = m_painter.getPaintBuffer();
        assertEquals("new paint volume", vb.getName());
        assertEquals(0, vb.getBufferType());
        assertEquals(m_data.getDimSize()[2], vb.getDimSize()[2]);
        assertTrue(EditWorkSpace.rootComposite.indexOf(m_painter.getPaintLayer()) >= 0);
    }

    @Test
    public void brushPaintsAndUndoRedo() {
        VolumeBuffer vb = paintVolume();
        // Label 7 with brush size 3 centred at (3,3,1) sets 5 voxels of slice 1, among them
        // (3,2,1), and marks the volume dirty. One undo removes all 5 and redo restores them.
        paint(7, 3, 3, 3, 1);
        assertEquals(5, count(vb, 7));
        assertEquals(7, vb.getDataBuffer().getElem(index(3, 2, 1)));
        assertTrue(vb.isDirty());
        run("editWorkSpace/EditMode/undo");
        assertEquals(0, count(vb, 7));
        run("editWorkSpace/EditMode/redo");
        assertEquals(5, count(vb, 7));
    }

    @Test
    public void brushSkipsProtectedLabelsMasksAndOtherSlices() {
        VolumeBuffer vb = paintVolume();
        // One voxel of label 2 at the centre (brush 1); it is protected on the next line.
        paint(2, 1, 3, 3, 1);
        m_painter.getProtectedList()[2] = true;
        VolumeBuffer mask = volume(new DataBufferByte(256));
        for (int n = 0; n < 256; n++)
            mask.getDataBuffer().setElem(n, 255);
        // The mask is 255 everywhere but (4,3,1), and that zero keeps the voxel out of both
        // strokes.
        mask.getDataBuffer().setElem(index(4, 3, 1), 0);
        EditWorkSpace.maskPainter.setMaskLayer(VolumeBufferUtils.createMaskLayer(mask));
        try {
            paint(5, 3, 3, 3, 1);
            // a stroke without a protected list still keeps to the masks
            BrushPaint.paint(EditWorkSpace.rootComposite, m_painter.getPaintLayer(),
                    VolumeBufferUtils.getMaskingLayers(EditWorkSpace.rootComposite, vb), null, pos(4, 3, 1), 0, 1, 6, 1);
        } finally {
            m_painter.getProtectedList()[2] = false;
            EditWorkSpace.maskPainter.setMaskLayer(null);
        }
        assertEquals(2, vb.getDataBuffer().getElem(index(3, 3, 1)));
        assertEquals(0, vb.getDataBuffer().getElem(index(4, 3, 1)));
        // Of the 5 voxels of the size-3 stroke, the protected centre keeps label 2 and the masked
        // (4,3,1) stays 0. That leaves 3 of label 5, and slices 0 and 2 stay 0.
        assertEquals(3, count(vb, 5));
        assertEquals(0, vb.getDataBuffer().getElem(index(3, 3, 0)) + vb.getDataBuffer().getElem(index(3, 3, 2)));
    }

    @Test
    public void fill2DFillsTheRegionInTheSliceOnly() {
        VolumeBuffer vb = paintVolume();
        for (int j = 0; j < 8; j++)
            vb.getDataBuffer().setElem(index(4, j, 1), 9);
        m_painter.setPaintLabelID(3);
        m_modes.setMode(m_painter.getFill2DMode());
        // The seed (1,5,1) is background 0 on the wall's left: columns 0 to 3 times 8 rows gives
        // 32.
        click(1, 5, 1);
        // the left half of slice 1, up to the wall at x=4, reaching the volume's edges
        assertEquals(32, count(vb, 3));
        assertEquals(0, vb.getDataBuffer().getElem(index(1, 5, 0)));
        assertEquals(0, vb.getDataBuffer().getElem(index(6, 5, 1)));
        run("editWorkSpace/EditMode/undo");
        assertEquals(0, count(vb, 3));
        // the right half, up to the volume's last column, is undone whole too
        click(6, 5, 1);
        // Columns 5 to 7 times 8 rows gives 24.
        assertEquals(24, count(vb, 3));
        run("editWorkSpace/EditMode/undo");
        assertEquals(0, count(vb, 3));
    }

    @Test
    public void fill2DLeavesAProtectedSeedAlone() {
        VolumeBuffer vb = paintVolume();
        // Protecting label 0, the background the fill starts from, protects the seed itself, so
        // nothing is filled.
        m_painter.getProtectedList()[0] = true;
        try {
            m_painter.setPaintLabelID(3);
            m_modes.setMode(m_painter.getFill2DMode());
            click(1, 5, 1);
        } finally {
            m_painter.getProtectedList()[0] = false;
        }
        assertEquals(0, count(vb, 3));
    }

    @Test
    public void fill3DFillsTheConnectedRegionOfTheVolume() throws Exception {
        VolumeBuffer vb = paintVolume();
        // The wall at x=2 runs through every row and all 4 slices. The region connected to (0,0,0)
        // is therefore columns 0 and 1: 2 * 8 * 4 = 64 voxels, while (5,5,3) beyond the wall stays
        // 0.
        for (int k = 0; k < 4; k++)
            for (int j = 0; j < 8; j++)
                vb.getDataBuffer().setElem(index(2, j, k), 9);
        m_painter.setPaintLabelID(4);
        m_modes.setMode(m_painter.getFill3DMode());
        click(0, 0, 0);
        // The 3D fill runs on a worker thread, so counting must wait for it.
        awaitFills();
        assertEquals(2 * 8 * 4, count(vb, 4));
        assertEquals(0, vb.getDataBuffer().getElem(index(5, 5, 3)));
        assertFalse("the progress dialog closes", showing("Progress"));
    }

    /** a drag sends one fill per mouse event: they run one after another, so the later ones find the region filled */
    @Test
    public void fill3DDragFillsOnceAndOneUndoClearsIt() throws Exception {
        // A 64-cube of 262144 byte voxels replaces the small volume and is opened as the overlay
        // through OpenVolumeAction.
        closeAll();
        VolumeInfo info = new VolumeInfo();
        info.dimSize = new int[] {64, 64, 64, 1};
        info.stepSize = new double[] {1, 1, 1, 1};
        info.startPos = new double[] {-4, -4, -2, 0};
        m_data = new VolumeBuffer(new DataBufferByte(64 * 64 * 64), info, new Hashtable());
        OpenVolumeAction.openOverlayVolumeAction.fileOpened(EditWorkSpace.docManager, m_data, new HashMap());
        VolumeBuffer vb = paintVolume();
        m_painter.setPaintLabelID(4);
        m_modes.setMode(m_painter.getFill3DMode());
        // pressed at one corner of the slice, dragged through the other three
        for (int c = 0; c < 4; c++)
            mouse(c == 0 ? ShivaMouseEvent.MOUSE_PRESSED : ShivaMouseEvent.MOUSE_DRAGGED, c % 3 == 0 ? 0 : 63, c < 2 ? 0 : 63, 0, 0);
        awaitFills();
        // The first fill reaches every voxel of the empty cube and the later ones find nothing
        // left, so a single undo step holds the whole fill.
        assertEquals(64 * 64 * 64, count(vb, 4));
        run("editWorkSpace/EditMode/undo");
        assertEquals(0, count(vb, 4));
    }

    @Test
    public void ctrlClickPicksTheLabelAndTheStatusNamesIt() {
        VolumeBuffer vb = paintVolume();
        // Label 6 gets a colour and names so the status line has something to show for it.
        m_painter.getLabelDoc().add(6, java.awt.Color.red, "CA1", "field CA1");
        vb.getDataBuffer().setElem(index(2, 2, 1), 6);
        m_painter.setPaintLabelID(1);
        m_modes.setMode(m_painter.getPaintMode());
        // without a main window the status line is printed
        PrintStream out = System.out;
        ShivaGUI gui = Main.gui;
        ByteArrayOutputStream status = new ByteArrayOutputStream();
        System.setOut(new PrintStream(status));
        // With Main.gui null the status line goes to System.out, captured here; both are restored
        // in finally.
        Main.gui = null;
        try {
            mouse(ShivaMouseEvent.MOUSE_PRESSED, 2, 2, 1, InputEvent.CTRL_DOWN_MASK);
        } finally {
            Main.gui = gui;
            System.setOut(out);
        }
        // A ctrl-press picks the label under the cursor instead of painting, so the paint label
        // becomes 6 and the voxel keeps 6 rather than 1.
        assertEquals(6, m_painter.getPaintLabelID());
        assertEquals(6, vb.getDataBuffer().getElem(index(2, 2, 1)));
        assertTrue(status.toString(), status.toString().contains("Label: " + m_painter.getLabelDoc().getLabelString(6)));
    }

    @Test
    public void drawingBarSetsTheBrushSize() throws Exception {
        final JSpinner spinner = (JSpinner) find(DrawingBarGUI.getInstance(), JSpinner.class, null);
        // The spinner and button are touched on the event thread. An assertion failing inside run
        // comes back from invokeAndWait as an InvocationTargetException and still fails the test.
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                spinner.setValue(Integer.valueOf(7));
                assertEquals(7, m_modes.getBrushSize());
                ((javax.swing.AbstractButton) find(DrawingBarGUI.getInstance(), javax.swing.AbstractButton.class, "15")).doClick();
            }
        });
        assertEquals(15, m_modes.getBrushSize());
    }

    @Test
    public void paintModesNeedAPaintVolume() {
        m_modes.setMode(m_painter.getPaintMode());
        // With no paint volume the paint mode is refused and the view mode stays current.
        assertEquals(m_modes.getViewMode(), m_modes.getMode());
        paintVolume();
        m_modes.setMode(m_painter.getFill2DMode());
        assertEquals(m_painter.getFill2DMode(), m_modes.getMode());
        closeAll();
        // Closing everything drops the manager back to the view mode.
        assertEquals(m_modes.getViewMode(), m_modes.getMode());
    }
}
