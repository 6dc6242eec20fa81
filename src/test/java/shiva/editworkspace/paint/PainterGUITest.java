/*
 * Exercises the label panel through its boxes, table, buttons and commands, and checks the painter
 * and the label document behind it. Before each test, all volumes are closed and a fresh document
 * with labels 5 (CA1), 2 (DG) and 9 (SUB) is given to the painter, so each test starts from the
 * same three rows with a document left dirty by the adds. Rows are looked up by label id, since
 * sorting and removal move them. The dialog tests run commands on the event thread from a separate
 * thread and answer the modal dialogs through PaintFixture.
 */
package shiva.editworkspace.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static shiva.editworkspace.paint.PaintFixture.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import shiva.braingraph.BrainGraphDoc;
import shiva.editworkspace.EditWorkSpace;
import shiva.editworkspace.commands.CommandNewLabel;
import shiva.editworkspace.commands.CommandOpenLabel;
import shiva.editworkspace.commands.CommandSaveAsLabel;
import shiva.editworkspace.drawingbar.DrawingBarGUI;
import shiva.editworkspace.drawingbar.DrawingBarGUICreator;
import shiva.event.ShivaMouseEvent;
import shiva.plugins.ui.SortedTableModel;
import shiva.tools.Painter;
import shiva.util.VolumeBufferUtils;
import shiva.volume.VolumeBuffer;

/**
 * The label panel: choosing, naming, colouring, protecting, removing and sorting labels, the voxel
 * counts, the structure-info button, label documents, and showing the panel with the drawing bar.
 */
public class PainterGUITest {
    private final Painter m_painter = EditWorkSpace.labelPainter;
    private PainterGUI m_gui;
    private BrainGraphDoc m_doc;

    @BeforeClass
    public static void start() {
        startEditWorkSpace();
    }

    @Before
    public void labels() throws Exception {
        closeAll();
        m_gui = PainterGUI.getPainterGUI();
        m_doc = new BrainGraphDoc();
        m_doc.add(5, Color.red, "CA1", "field CA1");
        m_doc.add(2, Color.blue, "DG", "dentate gyrus");
        m_doc.add(9, Color.green, "SUB", "subiculum");
        m_painter.setLabelDoc(m_doc);
    }

    private JTable table() {
        return m_gui.getLabelTable();
    }

    /**
     * Scans the view rows for an ID cell equal to id and returns its position, or -1 when the
     * label is absent.
     */
    private int row(int id) {
        for (int r = 0; r < table().getRowCount(); r++)
            if (((Integer) table().getValueAt(r, BrainGraphTableModel.ID_COL)).intValue() == id)
                return r;
        return -1;
    }

    @Test
    public void choosingAnIdSelectsTheLabelAndFillsTheBoxes() {
        // Entering an id selects that label, fills both boxes and selects its row; in the other
        // direction, selecting the row of 9 makes 9 the painting label.
        m_gui.idBox.setText("2");
        m_gui.idBox.postActionEvent();
        assertEquals(2, m_painter.getPaintLabelID());
        assertEquals("DG", m_gui.tagBox.getText());
        assertEquals("dentate gyrus", m_gui.descriptBox.getText());
        assertEquals(row(2), table().getSelectedRow());
        table().getSelectionModel().setSelectionInterval(row(9), row(9));
        assertEquals(9, m_painter.getPaintLabelID());
    }

    @Test
    public void tagAndDescriptionBoxesEditOrAddTheLabel() {
        // Cleared first, so the dirty flag checked below can only come from the edits.
        m_doc.setDirty(false);
        m_gui.setPaintLabelID(5);
        m_gui.tagBox.setText("CA3");
        m_gui.tagBox.postActionEvent();
        m_gui.descriptBox.setText("field CA3");
        m_gui.descriptBox.postActionEvent();
        assertEquals("CA3", m_doc.getLabelTag(5));
        assertEquals("field CA3", m_doc.getLabelDescription(5));
        assertTrue("an edited document is saved", m_doc.isDirty());

        // Label 12 does not exist yet, so entering a tag adds it to the document and gives it a
        // table row.
        m_gui.setPaintLabelID(12);
        m_gui.tagBox.setText("NEW");
        m_gui.tagBox.postActionEvent();
        assertEquals("NEW", m_doc.getLabelTag(12));
        assertTrue(row(12) >= 0);
    }

    @Test
    public void recolouringAndProtectingGoToThePainter() {
        // One colour cell edit reaches both the document and the painter.
        table().setValueAt(Color.yellow, row(2), BrainGraphTableModel.COLOR_COL);
        assertEquals(Color.yellow, m_doc.getLabelColor(2));
        assertEquals(Color.yellow, m_painter.getLabelColor(2));

        // The protect flag sits in the last column, and the painter's protected list is indexed by
        // label id, here 9.
        int protect = table().getColumnCount() - 1;
        assertEquals("Protected", table().getColumnName(protect));
        table().setValueAt(Boolean.TRUE, row(9), protect);
        assertTrue(m_painter.getProtectedList()[9]);
        table().setValueAt(Boolean.FALSE, row(9), protect);
        assertFalse(m_painter.getProtectedList()[9]);
    }

    @Test
    public void removeTakesTheLabelOutAndMovesToTheNext() {
        m_gui.setPaintLabelID(5);
        m_gui.removeButton.doClick();
        assertNull(m_doc.getLabel(5));
        assertEquals(-1, row(5));
        // the label in the row below the removed one becomes current
        assertEquals(9, m_painter.getPaintLabelID());
    }

    @Test
    public void sortingByIdOrdersTheRows() {
        SortedTableModel model = (SortedTableModel) table().getModel();
        // Ascending by id gives 2, 5, 9. Descending gives 9, 5, 2, so the first id of the
        // ascending order ends up in row 2. By tag ascending the order is CA1, DG, SUB, which puts
        // DG at row 1.
        model.sortColumn(BrainGraphTableModel.ID_COL, true);
        Object first = table().getValueAt(0, BrainGraphTableModel.ID_COL);
        assertEquals(2, first);
        assertEquals(5, table().getValueAt(1, BrainGraphTableModel.ID_COL));
        model.sortColumn(BrainGraphTableModel.ID_COL, false);
        assertEquals(9, table().getValueAt(0, BrainGraphTableModel.ID_COL));
        assertEquals(5, table().getValueAt(1, BrainGraphTableModel.ID_COL));
        assertEquals(first, table().getValueAt(2, BrainGraphTableModel.ID_COL));
        model.sortColumn(BrainGraphTableModel.TAG_COL, true);
        assertEquals("DG", table().getValueAt(1, BrainGraphTableModel.TAG_COL));
    }

    @Test
    public void aCellChangedInASortedTableUpdatesItsOwnRow() {
        SortedTableModel model = (SortedTableModel) table().getModel();
        // Sorted by tag descending, the rows are SUB, DG, CA1, so label 9 is at view row 0; the
        // change event for its protect cell must carry that sorted row.
        model.sortColumn(BrainGraphTableModel.TAG_COL, false);
        final int[] updated = {-1};
        TableModelListener l = new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                updated[0] = e.getFirstRow();
            }
        };
        model.addTableModelListener(l);
        table().setValueAt(Boolean.TRUE, row(9), table().getColumnCount() - 1);
        model.removeTableModelListener(l);
        assertEquals(row(9), updated[0]);
    }

    @Test
    public void aNewLabelDocumentListsTheVolumesLabelsInTheSortedTable() throws Exception {
        // The paint layer holds label 1 at voxel 1, 2 at voxel 2, 4 at voxel 3 and 0 everywhere
        // else, giving four labels including the background.
        byte[] values = new byte[256];
        values[1] = 1;
        values[2] = 2;
        values[3] = 4;
        openDataVolume(new byte[256]);
        m_painter.setPaintLayer(VolumeBufferUtils.createPaintLayer(volume(new DataBufferByte(values, 256)), .3f));
        ((SortedTableModel) table().getModel()).sortColumn(BrainGraphTableModel.TAG_COL, false);
        // With the flag cleared, the new-document command is expected to proceed without the save
        // question that a dirty document raises.
        m_painter.getLabelDoc().setDirty(false);
        CommandNewLabel.getInstance().actionPerformed(null);
        // the background, 0, is a label too
        assertEquals(4, table().getRowCount());
        // Tags follow the L-plus-id pattern and the descending tag sort set before the command
        // still applies, so L4 leads L2, L1 and L0.
        assertEquals("L4", table().getValueAt(0, BrainGraphTableModel.TAG_COL));
    }

    @Test
    public void countsFollowPaintingAndUnknownLabelsAreAdded() throws Exception {
        VolumeBuffer data = openDataVolume(new byte[256]);
        m_painter.setPaintLayer(VolumeBufferUtils.createPaintLayer(Painter.createPaintBuffer(data, 0), .3f));
        m_painter.setPaintLabelID(2);
        // In paint mode with brush size 3, one press and release at (3,3,1) marks 5 voxels, the
        // count shown for label 2 in the column after the description.
        EditWorkSpace.editModeManager.setBrushSize(3);
        EditWorkSpace.editModeManager.setMode(m_painter.getPaintMode());
        mouse(ShivaMouseEvent.MOUSE_PRESSED, 3, 3, 1, 0);
        mouse(ShivaMouseEvent.MOUSE_RELEASED, 3, 3, 1, 0);
        int countCol = BrainGraphTableModel.DESCRIPT_COL + 1;
        assertEquals("Count", table().getColumnName(countCol));
        assertEquals(5, table().getValueAt(row(2), countCol));

        // Label 40 is not in the document, so painting with it adds a label tagged L40; at (6,6,1)
        // the brush stays inside the 8x8 slice and again marks 5 voxels.
        m_painter.setPaintLabelID(40);
        mouse(ShivaMouseEvent.MOUSE_PRESSED, 6, 6, 1, 0);
        mouse(ShivaMouseEvent.MOUSE_RELEASED, 6, 6, 1, 0);
        assertEquals("L40", m_doc.getLabelTag(40));
        assertEquals(5, table().getValueAt(row(40), countCol));
    }

    @Test
    public void structureInfoOpensThePageOfTheCurrentLabel() {
        m_gui.setPaintLabelID(9);
        // The button prints the address, so standard output is caught in a buffer and restored in
        // finally even if the click throws; the text must begin with the info address and the
        // current id, 9.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            m_gui.structInfoButton.doClick();
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().startsWith(PainterGUI.INFO_URL + "9"));
    }

    @Test
    public void labelDocumentsAreNewSavedAndReopened() throws Exception {
        // Deleted so that the file's existence afterwards shows that the save wrote it.
        File file = File.createTempFile("labels", ".lbl");
        file.delete();
        // Only the file is passed, so the save dialog's file chooser receives it and no buttons
        // are pressed.
        answer(new Runnable() {
            public void run() { CommandSaveAsLabel.getInstance().actionPerformed(null); }
        }, file);
        assertTrue(file.exists());

        CommandNewLabel.getInstance().actionPerformed(null);
        assertEquals(0, m_painter.getLabelDoc().size());
        assertEquals(0, table().getRowCount());

        answer(new Runnable() {
            public void run() { CommandOpenLabel.getInstance().actionPerformed(null); }
        }, file);
        BrainGraphDoc doc = m_painter.getLabelDoc();
        assertEquals(3, doc.size());
        assertEquals("dentate gyrus", doc.getLabelDescription(2));
        assertEquals(Color.green, doc.getLabelColor(9));
        assertEquals(3, table().getRowCount());
        file.delete();
    }

    @Test
    public void closingTheSaveQuestionOfANewLabelDocumentKeepsTheChangedOne() throws Exception {
        assertTrue(m_doc.isDirty());
        // The command blocks on the event thread from a separate thread, which leaves this one
        // free to wait up to 600 * 50 ms = 30 s for the Confirm dialog.
        Thread t = onEventThread(() -> CommandNewLabel.getInstance().actionPerformed(null));
        t.start();
        for (int n = 0; n < 600 && !showing("Confirm"); n++)
            Thread.sleep(50);
        // A window-closing event sent to each showing dialog dismisses the question without
        // pressing any of its buttons.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
        });
        t.join(30000);
        // The painter must still hold the same changed document.
        assertSame(m_doc, m_painter.getLabelDoc());
    }

    @Test
    public void showingThePanelShowsTheDrawingBar() {
        // Showing the label panel also shows and selects the drawing bar, and hiding the panel
        // deselects the bar as well.
        PainterGUICreator cmd = PainterGUICreator.getInstance();
        cmd.setSelected(true);
        cmd.actionPerformed(null);
        assertTrue(((Component) m_gui.getDockPanel()).getParent() != null);
        assertTrue(DrawingBarGUICreator.getInstance().isSelected());
        assertTrue(DrawingBarGUI.getInstance().getParent() != null);

        cmd.setSelected(false);
        cmd.actionPerformed(null);
        assertNull(((Component) m_gui.getDockPanel()).getParent());
        assertFalse(DrawingBarGUICreator.getInstance().isSelected());
    }
}
