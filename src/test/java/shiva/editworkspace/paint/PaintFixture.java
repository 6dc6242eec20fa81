package shiva.editworkspace.paint;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import cookxml.core.CookXml;
import shiva.core.Main;
import shiva.editworkspace.EditWorkSpace;
import shiva.editworkspace.commands.CommandCloseAllVolumes;
import shiva.editworkspace.drawingbar.DrawingBarGUICreator;
import shiva.editworkspace.maskpaint.MaskPainterGUICreator;
import shiva.editworkspace.openaction.OpenVolumeAction;
import shiva.editworkspace.reorient.ReOrientGUICreator;
import shiva.event.ShivaMouseEvent;
import shiva.io.DocManager;
import shiva.ui.ProgressReportImpl;
import shiva.plugins.filefilters.analyze.AnalyzeReader;
import shiva.plugins.filefilters.braingraph.lbl.BrainLabelReader;
import shiva.sliceview.SliceView;
import shiva.taglibrary.DockingTagLibrary;
import shiva.taglibrary.ShivaTagLibrary;
import shiva.volume.VolumeBuffer;
import shiva.volume.VolumeInfo;

/**
 * Shared set-up of the painting tests: the edit workspace with its tool panels started as
 * start.xml starts them, small volumes, mouse events on the slice view, and answers to the modal
 * dialogs the program opens.
 */
public class PaintFixture {

    public static void startEditWorkSpace() {
        if (Main.docManager == null)
            Main.docManager = new DocManager();
        if (Main.progressReport == null)
            Main.progressReport = ProgressReportImpl.getInstance();
        if (Main.getCommand("editWorkSpace/PainterGUI/show") != null)
            return;
        CookXml.setDefaultAccessible(true);
        ShivaTagLibrary.start();
        DockingTagLibrary.start();
        if (EditWorkSpace.getWindowManager() == null)
            EditWorkSpace.start();
        else {
            // a view test set the window manager up alone: register what start() would add
            EditWorkSpace ws = EditWorkSpace.getInstance();
            if (Main.getCommand("editWorkSpace/EditMode/undo") == null)
                EditWorkSpace.editModeManager.initCommands(ws);
            EditWorkSpace.labelPainter.initCommands(ws);
            EditWorkSpace.maskPainter.initCommands(ws);
        }
        if (Main.docManager.getFilterList(shiva.braingraph.BrainGraphDoc.class, true) == null)
            BrainLabelReader.start();
        if (Main.docManager.getFilterList(VolumeBuffer.class, true) == null)
            AnalyzeReader.start();
        PainterGUICreator.start();
        DrawingBarGUICreator.start();
        MaskPainterGUICreator.start();
        ReOrientGUICreator.start();
    }

    public static void closeAll() {
        new CommandCloseAllVolumes().actionPerformed(null);
    }

    /** An 8-bit volume of 8x8x4 voxels of size 1 from (-4,-4,-2): voxel (i,j,k) is centred at (i-3.5, j-3.5, k-1.5). */
    public static VolumeBuffer volume(DataBuffer data) {
        VolumeInfo info = new VolumeInfo();
        info.dataType = data.getDataType();
        info.dimSize = new int[] {8, 8, 4, 1};
        info.stepSize = new double[] {1, 1, 1, 1};
        info.startPos = new double[] {-4, -4, -2, 0};
        VolumeBuffer vb = new VolumeBuffer(data, info, new Hashtable());
        vb.setName("data");
        return vb;
    }

    /** Opens a data volume of the given byte values as the overlay; the view is made for it. */
    public static VolumeBuffer openDataVolume(byte[] values) throws Exception {
        VolumeBuffer vb = volume(new DataBufferByte(values, values.length));
        OpenVolumeAction.openOverlayVolumeAction.fileOpened(EditWorkSpace.docManager, vb, new HashMap());
        return vb;
    }

    public static double[] pos(int i, int j, int k) {
        return new double[] {i - 3.5, j - 3.5, k - 1.5, 0};
    }

    public static int index(int i, int j, int k) {
        return i + 8 * (j + 8 * k);
    }

    /** A left-button press (type 1) or release (type 2) on the xy slice at voxel (i,j,k). */
    public static void mouse(int type, int i, int j, int k, int modifiers) {
        SliceView view = (SliceView) EditWorkSpace.getViewer();
        int id = (type == ShivaMouseEvent.MOUSE_RELEASED) ? MouseEvent.MOUSE_RELEASED : MouseEvent.MOUSE_PRESSED;
        // BUTTON3_DOWN_MASK in modifiers makes it a right-button event
        int down = (type == ShivaMouseEvent.MOUSE_RELEASED || (modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0)
                ? 0 : InputEvent.BUTTON1_DOWN_MASK;
        MouseEvent e = new MouseEvent(view, id, 0, down | modifiers, 1, 1, 1, false, MouseEvent.BUTTON1);
        EditWorkSpace.rootComposite.fireShivaEvent(new ShivaMouseEvent(view, type, pos(i, j, k), new int[] {0, 1}, e));
    }

    /** Left click at voxel (i,j,k) of the xy slice. */
    public static void click(int i, int j, int k) {
        mouse(ShivaMouseEvent.MOUSE_PRESSED, i, j, k, 0);
        mouse(ShivaMouseEvent.MOUSE_RELEASED, i, j, k, 0);
    }

    public static int count(VolumeBuffer vb, int value) {
        int n = 0;
        DataBuffer d = vb.getDataBuffer();
        for (int i = 0; i < d.getSize(); i++)
            if (d.getElem(i) == value) n++;
        return n;
    }

    /**
     * Runs the action on the event thread, as a menu or button does, waits for the modal dialog it opens, and answers it: a
     * file chooser gets the file, otherwise the buttons with the given texts are pressed in turn.
     * Returns the texts the dialog showed.
     */
    public static List answer(Runnable action, final File file, final String... buttons) throws Exception {
        List before = new ArrayList();
        for (Window w : Window.getWindows())
            if (w.isShowing()) before.add(w);
        Thread t = onEventThread(action);
        t.start();
        final JDialog dialog = waitForDialog(before);
        final List texts = new ArrayList();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                collect(dialog, texts);
                JFileChooser fc = (JFileChooser) find(dialog, JFileChooser.class, null);
                if (fc != null) {
                    for (FileFilter f : fc.getChoosableFileFilters())
                        if (f.accept(file)) {
                            fc.setFileFilter(f);
                            break;
                        }
                    fc.setSelectedFile(file);
                    fc.approveSelection();
                }
                for (String b : buttons)
                    ((AbstractButton) find(dialog, AbstractButton.class, b)).doClick();
            }
        });
        t.join(30000);
        return texts;
    }

    /** A thread that runs the action on the event thread, as the program's menus and buttons do, and ends with it. */
    public static Thread onEventThread(final Runnable action) {
        return new Thread(new Runnable() {
            public void run() {
                try {
                    SwingUtilities.invokeAndWait(action);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** true while a dialog with this title is showing */
    public static boolean showing(String title) {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                return true;
        return false;
    }

    public static JDialog waitForDialog(List before) throws InterruptedException {
        for (int n = 0; n < 600; n++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && !before.contains(w))
                    return (JDialog) w;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog shown");
    }

    private static void collect(Component c, List texts) {
        if (c instanceof JLabel && ((JLabel) c).getText() != null)
            texts.add(((JLabel) c).getText());
        if (c instanceof JOptionPane)
            texts.add(String.valueOf(((JOptionPane) c).getMessage()));
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                collect(child, texts);
    }

    public static Component find(Component c, Class type, String text) {
        if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
            return c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                Component found = find(child, type, text);
                if (found != null) return found;
            }
        return null;
    }
}
