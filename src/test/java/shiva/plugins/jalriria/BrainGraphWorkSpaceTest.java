/*
 * Drives the brain-graph workspace through its Swing widgets. Private widget and document fields
 * are reached by reflection through gui, and commands are invoked by name. One workspace instance,
 * started once, is shared by all tests, so most tests begin by opening the file from bgx or making
 * a new document. Actions that open a modal dialog go through answer, which runs them on another
 * thread and closes the dialog from the event thread. Several checks poll with a 30-second cap
 * because loading happens in the background.
 */
package shiva.plugins.jalriria;

import static org.junit.Assert.*;
import static shiva.editworkspace.paint.PaintFixture.find;
import static shiva.editworkspace.paint.PaintFixture.onEventThread;
import static shiva.editworkspace.paint.PaintFixture.waitForDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.ucla.loni.braingraph.hypertree.HTView;
import jalriria.about.About;
import jalriria.about.MemoryPanel;
import shiva.braingraph.BrainGraphDoc;
import shiva.core.Main;
import shiva.core.ShivaGUI;
import shiva.io.DocManager;
import shiva.plugins.braingraph.BrainGraphPanel;
import shiva.plugins.braingraph.BrainGraphViewManager;
import shiva.plugins.braingraph.hypertree.BGHyperView;
import shiva.plugins.braingraph.prefuse.BGTreeView;
import shiva.plugins.filefilters.braingraph.bgx.XmlReader;
import shiva.taglibrary.ShivaTagLibrary;
import shiva.ui.RecentMenu;
import shiva.workspace.WorkSpaceManager;

/** The jobs of the brain-graph workspace, done through its widgets as jalriria.xml lays them out. */
public class BrainGraphWorkSpaceTest {
    @Rule public TemporaryFolder m_dir = new TemporaryFolder();
    /**
     * Static and shared, so a document or selection left by one test is still there when the next
     * test starts.
     */
    private static BrainGraphWorkSpace s_ws;

    /** Started as start.xml starts them: the views and the .bgx reader before the workspace. */
    @BeforeClass public static void startWorkSpace() {
        // Each start step is guarded, so nothing is started twice when an earlier test class in
        // the same JVM has already started it.
        if (Main.docManager == null)
            Main.docManager = new DocManager();
        if (Main.gui == null)
            Main.gui = new ShivaGUI(Main.GUI_RC);
        ShivaTagLibrary.start();
        if (BrainGraphViewManager.getViewFactory("treeView") == null)
            BrainGraphViewManager.start();
        // The .bgx reader is started if no filter list exists for BrainGraphDoc or none of them
        // matches a .bgx file name.
        if (Main.docManager.getFilterList(BrainGraphDoc.class, true) == null
            || Main.docManager.getFilter(new File("x.bgx"), BrainGraphDoc.class, true) == null)
            XmlReader.start();
        if (WorkSpaceManager.getWorkSpace(BrainGraphWorkSpace.WORKSPACE) == null)
            BrainGraphWorkSpace.start();
        s_ws = BrainGraphWorkSpace.getInstance();
    }

    private File bgx() throws Exception {
        // TemporaryFolder.newFile fails if the file already exists, so each test can call bgx only
        // once.
        File file = m_dir.newFile("t.bgx");
        // Labels 1, 2, 3 and 5 (no 4). Head 1 with tail 2 makes Cortex a child of Cerebrum, and
        // head 3 with tail 5 makes Thalamus a child of Brain stem, so the roots are labels 1 and
        // 3.
        Files.writeString(file.toPath(), "<braingraph atlas=\"A\"><meta><creator>tester</creator></meta>"
            + "<label index=\"1\" abbreviation=\"CH\" name=\"Cerebrum\" color=\"#ff0000\"/>"
            + "<label index=\"2\" abbreviation=\"CTX\" name=\"Cortex\" color=\"#00ff00\"/>"
            + "<label index=\"3\" abbreviation=\"BS\" name=\"Brain stem\" color=\"#0000ff\"/>"
            + "<label index=\"5\" abbreviation=\"TH\" name=\"Thalamus\" color=\"#aa00ff\"/>"
            + "<edge head=\"1\" tail=\"2\"/><edge head=\"3\" tail=\"5\"/></braingraph>");
        return file;
    }

    private static Object gui(String field) {
        try {
            // getDeclaredField looks only at fields declared in BrainGraphWorkSpace itself, not
            // inherited ones. A wrong name becomes an AssertionError, so the test fails instead of
            // erroring out.
            Field f = BrainGraphWorkSpace.class.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(s_ws);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static BrainGraphDoc doc() throws Exception {
        return (BrainGraphDoc) gui("m_doc");
    }

    private static String text(String field) throws Exception {
        return ((JTextComponent) gui(field)).getText();
    }

    private static void setText(String field, String text) throws Exception {
        ((JTextComponent) gui(field)).setText(text);
    }

    /**
     * Setting the id spinner is how these tests select a label; the workspace fills the edit
     * fields from it.
     */
    private static void select(int id) throws Exception {
        ((JSpinner) gui("gui_idField")).setValue(Integer.valueOf(id));
    }

    /**
     * The command runs on the calling thread with a null event, so it must not need the event's
     * details.
     */
    private static void command(String name) {
        ((shiva.core.ActionCommand) Main.getCommand(name)).actionPerformed(null);
    }

    private static AbstractButton button(String text) {
        // Buttons are found by their text anywhere under the workspace content, so the first match
        // wins when two share a text.
        return (AbstractButton) find((Component) gui("gui_content"), AbstractButton.class, text);
    }

    private static void press(String text) {
        button(text).doClick();
    }

    /** The metadata editor has its own Append and Remove buttons beside the name field. */
    private static void pressMeta(String text) {
        ((AbstractButton) find(((Component) gui("gui_metaNameField")).getParent(), AbstractButton.class, text)).doClick();
    }

    /** Runs the action on the event thread, as a menu or button does, and lets answer deal, on the event thread, with the modal dialog it opens. */
    private static void answer(Runnable action, Consumer<JDialog> answer) throws Exception {
        // The windows already showing are recorded so waitForDialog can tell the new dialog apart
        // from them.
        List before = new ArrayList();
        for (Window w : Window.getWindows())
            if (w.isShowing())
                before.add(w);
        // A modal dialog blocks the action until it is closed, so the action runs on a separate
        // thread while this thread waits for the dialog and answers it with invokeAndWait.
        Thread t = onEventThread(action);
        t.start();
        final JDialog shown = waitForDialog(before);
        SwingUtilities.invokeAndWait(() -> answer.accept(shown));
        // The join is capped at 30 seconds so a dialog left open fails the test instead of hanging
        // it.
        t.join(30000);
    }

    private static Consumer<JDialog> chooseFile(File file) {
        return d -> {
            // With null text, find returns the first JFileChooser inside the dialog.
            JFileChooser fc = (JFileChooser) find(d, JFileChooser.class, null);
            // the first filter is preselected: pick the one for the file's type, as a user would
            fc.setFileFilter(XmlReader.getDocFilter());
            fc.setSelectedFile(file);
            fc.approveSelection();
        };
    }

    private static void open(File file) throws Exception {
        answer(() -> command("JalriRia/open"), chooseFile(file));
    }

    @Test public void newGraphShowsAnEmptyTreeAndTheDocumentMetadata() throws Exception {
        command("JalriRia/new");
        JTree tree = (JTree) gui("gui_treeView");
        // A new document shows only the tree's root row.
        assertEquals(1, tree.getRowCount());
        assertEquals(0, ((JTable) gui("gui_tableView")).getRowCount());
        JTable meta = (JTable) gui("gui_metaTable");
        assertEquals("creator", meta.getValueAt(0, 0));
        // The creator of a new document is filled in from the user.name system property.
        assertEquals(System.getProperty("user.name"), meta.getValueAt(0, 1));
    }

    @Test public void labelFileOnTheCommandLineOpensInTheWorkSpace() throws Exception {
        // The path is handed to the option handler as a command-line argument would be. Opening it
        // fills four table rows, and the first label row of the tree reads "1: Cerebrum".
        Main.defaultOptionHandler.handleOption(true, bgx().getPath());
        assertEquals(4, ((JTable) gui("gui_tableView")).getRowCount());
        assertEquals("1: Cerebrum", ((JTree) gui("gui_treeView")).getPathForRow(1).getLastPathComponent().toString());
    }

    @Test public void openEditAndSaveAsThenSave() throws Exception {
        open(bgx());
        assertEquals("CH", doc().getLabel(1).getTag());
        select(2);
        setText("gui_tagField", "CX");
        press("Apply");
        File copy = new File(m_dir.getRoot(), "copy.bgx");
        // After Save As the document belongs to copy.bgx, which is why the plain Save below
        // changes copy.bgx and not the original.
        answer(() -> command("JalriRia/saveAs"), chooseFile(copy));
        assertTrue(Files.readString(copy.toPath()).contains("abbreviation=\"CX\""));

        select(5);
        setText("gui_tagField", "THL");
        press("Apply");
        command("JalriRia/save");
        assertTrue(Files.readString(copy.toPath()).contains("abbreviation=\"THL\""));
    }

    @Test public void treeTableAndSpinnerSelectALabel() throws Exception {
        open(bgx());
        ((JTree) gui("gui_treeView")).setSelectionRow(2);
        assertEquals("BS", text("gui_tagField"));
        assertEquals(Integer.valueOf(3), ((JSpinner) gui("gui_idField")).getValue());

        ((JTable) gui("gui_tableView")).setRowSelectionInterval(3, 3);
        assertEquals("Thalamus", text("gui_descriptField"));
        assertEquals(Color.decode("#aa00ff"), ((shiva.plugins.ui.ColorBox) gui("gui_colorField")).getColorValue());

        select(2);
        assertEquals("CTX", text("gui_tagField"));
        assertEquals("Apply", ((AbstractButton) gui("gui_nodeApplyButton")).getText());
        // Id 9 has no label, so the fields clear and the apply button turns into Add.
        select(9);
        assertEquals("", text("gui_tagField"));
        assertEquals("Add", ((AbstractButton) gui("gui_nodeApplyButton")).getText());
    }

    @Test public void clickInTheHyperbolicViewSelectsALabel() throws Exception {
        open(bgx());
        BrainGraphPanel panel = (BrainGraphPanel) gui("gui_bgView");
        ((JComboBox) find(panel, JComboBox.class, null)).setSelectedItem(new shiva.ui.MappedData("hyperView", null));
        HTView view = (HTView) find(panel, HTView.class, null);
        // The view is given a size by hand so there is a 400 by 400 area to scan for nodes.
        view.setSize(400, 400);
        // the node is found where the view shows its tool tip
        for (int x = 0; x < 400; x += 2)
            for (int y = 0; y < 400; y += 2) {
                // Scanning every second pixel tries 200 by 200 points; the first point whose tool
                // tip reads Cortex is clicked.
                MouseEvent e = new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
                if ("Cortex".equals(view.getToolTipText(e))) {
                    view.dispatchEvent(e);
                    assertEquals("CTX", text("gui_tagField"));
                    assertEquals("CTX", view.getCurrentNode());
                    return;
                }
            }
        fail("node not drawn");
    }

    @Test public void addThenApplyALabel() throws Exception {
        command("JalriRia/new");
        // Id 4 is free in a new document. The empty description makes the label take its tag as
        // its description, as the next check shows.
        select(4);
        setText("gui_tagField", "HY");
        setText("gui_descriptField", "");
        press("Add");
        assertEquals("HY", doc().getLabel(4).getDescription());
        assertEquals(1, ((JTable) gui("gui_tableView")).getRowCount());

        // the button is still labelled Add: adding an existing id applies the fields to it
        setText("gui_tagField", "HYP");
        press("Add");
        assertEquals("HYP", doc().getLabel(4).getTag());
        assertEquals("HYP", ((JTable) gui("gui_tableView")).getValueAt(0, BrainGraphTableModel.TAG_COL));
    }

    @Test public void removeALabel() throws Exception {
        open(bgx());
        select(3);
        // Removing label 3 leaves three rows, and its child Thalamus becomes a root.
        press("Remove");
        assertNull(doc().getLabel(3));
        assertEquals(3, ((JTable) gui("gui_tableView")).getRowCount());
        assertTrue(doc().getRoots().contains(doc().getLabel(5)));
    }

    @Test public void recolourWithTheColourBox() throws Exception {
        open(bgx());
        select(1);
        // The colour box opens a modal chooser; the answer picks yellow and presses OK, which must
        // also mark the document dirty.
        answer(() -> ((AbstractButton) gui("gui_colorField")).doClick(), d -> {
            ((JColorChooser) find(d, JColorChooser.class, null)).setColor(Color.yellow);
            ((AbstractButton) find(d, AbstractButton.class, "OK")).doClick();
        });
        assertEquals(Color.yellow, doc().getLabel(1).getColor());
        assertTrue(doc().isDirty());
    }

    @Test public void editALabelCellInTheTable() throws Exception {
        open(bgx());
        JTable table = (JTable) gui("gui_tableView");
        // Table row 1 is Cortex, id 2, so the tag edited here is CTX.
        assertTrue(table.editCellAt(1, BrainGraphTableModel.TAG_COL));
        ((JTextField) table.getEditorComponent()).setText("CX");
        table.getCellEditor().stopCellEditing();
        assertEquals("CX", doc().getLabel(2).getTag());
        assertTrue(doc().isDirty());
    }

    /** A drop on the tree row, carrying what a drag from the table (a label) or the tree (a node) carries. */
    private static void drop(BrainGraphTreeView tree, int row, Object payload) {
        // The drop point is the middle of the row's bounds, so the tree resolves it to that row.
        Rectangle r = tree.getRowBounds(row);
        Point at = new Point(r.x + r.width / 2, r.y + r.height / 2);
        // The drop is made without a real drag: getTransferable hands back the payload under the
        // tree's own flavours, and dropComplete does nothing because no drag source is waiting for
        // it.
        tree.dropTargetAction.drop(new DropTargetDropEvent(tree.getDropTarget().getDropTargetContext(), at,
                DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE) {
            public Transferable getTransferable() {
                return new TransferableWrapper(payload, BrainGraphTreeView.BRAIN_GRAPH_FLAVORS);
            }
            public void dropComplete(boolean success) {
            }
        });
    }

    @Test public void dropARowOrANodeOnATreeNodeReparents() throws Exception {
        open(bgx());
        BrainGraphTreeView tree = (BrainGraphTreeView) gui("gui_treeView");
        // Thalamus is dropped on row 1, Cerebrum, and becomes its child.
        drop(tree, 1, doc().getLabel(5));
        assertSame(doc().getLabel(1), doc().getLabel(5).getParent());
        // rows: BrainGraph, 1: Cerebrum, 2: Cortex, 5: Thalamus, 3: Brain stem
        drop(tree, 0, tree.getPathForRow(2).getLastPathComponent());
        assertNull(doc().getLabel(2).getParent());
        // a node dropped on itself stays where it is
        drop(tree, 1, tree.getPathForRow(1).getLastPathComponent());
        assertNull(doc().getLabel(1).getParent());
        assertTrue(doc().getRoots().contains(doc().getLabel(1)));
    }

    @Test public void documentMetadataShowAppendRemoveAndEdit() throws Exception {
        command("JalriRia/new");
        JTable meta = (JTable) gui("gui_metaTable");
        // A new document starts with two metadata rows.
        assertEquals(2, meta.getRowCount());
        // The name mixes a dash, an underscore and a digit, all of which are allowed.
        setText("gui_metaNameField", "my-key_1");
        setText("gui_metaValueField", "x");
        press("Append");
        assertEquals("x", doc().getMetaData().getProperty("my-key_1").getFirst());

        // Row 2 is the entry just appended, after the two starting rows; selecting it loads its
        // name into the name field.
        meta.setRowSelectionInterval(2, 2);
        assertEquals("my-key_1", text("gui_metaNameField"));
        // The dirty flag is cleared first so the check after Remove shows that Remove set it.
        doc().setDirty(false);
        pressMeta("Remove");
        assertNull(doc().getMetaData().getProperty("my-key_1"));
        assertTrue("Save writes the removal", doc().isDirty());

        doc().setDirty(false);
        // Cell (0, 1) is the value of the first row, the creator entry.
        assertTrue(meta.editCellAt(0, 1));
        ((JTextField) meta.getEditorComponent()).setText("me");
        meta.getCellEditor().stopCellEditing();
        assertEquals("me", doc().getMetaData().getProperty(BrainGraphDoc.META_CREATOR).getFirst());
        assertTrue("Save writes the edit", doc().isDirty());
    }

    @Test public void labelMetadataRejectsAnInvalidName() throws Exception {
        open(bgx());
        select(2);
        setText("gui_metaNameField", "a b");
        setText("gui_metaValueField", "x");
        List shown = new ArrayList();
        // The space in "a b" makes Append show a message dialog; its text is kept and the dialog
        // closed. The label is left with no metadata at all.
        answer(() -> press("Append"), d -> {
            shown.add(((JOptionPane) find(d, JOptionPane.class, null)).getMessage());
            d.dispose();
        });
        assertEquals("Valid metadata names are alphabets, numbers, dashes and underscores.", shown.get(0));
        assertNull(doc().getLabel(2).getMetaData());

        setText("gui_metaNameField", "reference");
        press("Append");
        assertEquals("x", doc().getLabel(2).getMetaData().getProperty("reference").getFirst());
        assertEquals(1, ((JTable) gui("gui_metaTable")).getRowCount());

        // a name that cannot be an XML tag, appended or edited in, would leave a file that does not open
        setText("gui_metaNameField", "2nd");
        answer(() -> press("Append"), JDialog::dispose);
        ((JTable) gui("gui_metaTable")).setValueAt("2nd", 0, 0);
        assertEquals("[reference]", doc().getLabel(2).getMetaData().getProperties().keySet().toString());
    }

    @Test public void theViewChooserSwitchesBetweenHyperbolicAndTreeViews() throws Exception {
        BrainGraphPanel panel = (BrainGraphPanel) gui("gui_bgView");
        JComboBox combo = (JComboBox) find(panel, JComboBox.class, null);
        // The panel holds one view at a time, so choosing one removes the other.
        combo.setSelectedItem(new shiva.ui.MappedData("treeView", null));
        assertNotNull(find(panel, BGTreeView.class, null));
        assertNull(find(panel, BGHyperView.class, null));
        combo.setSelectedItem(new shiva.ui.MappedData("hyperView", null));
        assertNotNull(find(panel, BGHyperView.class, null));
        assertNull(find(panel, BGTreeView.class, null));
    }

    @Test public void reopenFromTheRecentFilesMenu() throws Exception {
        open(bgx());
        command("JalriRia/new");
        // Item 0 is the most recently opened file, the t.bgx opened above.
        JMenuItem item = RecentMenu.getInstance(BrainGraphWorkSpace.WORKSPACE).getItem(0);
        assertTrue(item.getText().endsWith("t.bgx"));
        item.doClick();
        // The reopen finishes in the background, so the table is polled every 50 ms for up to 30
        // seconds.
        for (int n = 0; n < 600 && ((JTable) gui("gui_tableView")).getRowCount() == 0; n++)
            Thread.sleep(50);
        assertEquals(4, ((JTable) gui("gui_tableView")).getRowCount());
    }

    /** the page's text, read under its document's read lock, as the background load writes into that document */
    private static String text(JTextComponent pane) {
        AbstractDocument doc = (AbstractDocument) pane.getDocument();
        doc.readLock();
        try {
            return pane.getText();
        } finally {
            doc.readUnlock();
        }
    }

    @Test public void aboutBoxShowsThePageAndCloses() throws Exception {
        jalriria.Main.class.getName(); // defines package jalriria, whose manifest the system tab reads
        About about = new About();
        // invokeLater keeps this thread free to poll while the About action runs on the event
        // thread.
        SwingUtilities.invokeLater(() -> about.actionPerformed(null));
        try {
            // the page loads in the background
            for (int n = 0; n < 600 && !(about.dialog.isShowing() && text(about.editorPane).contains("BrainGraph Editor")); n++)
                Thread.sleep(50);
            assertTrue(about.dialog.isShowing());
            assertTrue(text(about.editorPane).contains("BrainGraph Editor"));
            // the memory tab: the used memory is part of the heap, the heap part of the maximum
            MemoryPanel memory = (MemoryPanel) find(about.dialog, MemoryPanel.class, null);
            SwingUtilities.invokeAndWait(() -> ((JTabbedPane) memory.getParent()).setSelectedComponent(memory));
            // Column 1 holds the figures: row 0 the maximum, row 1 the used memory, row 2 the
            // heap.
            long used = (Long) memory.getValueAt(1, 1), heap = (Long) memory.getValueAt(2, 1);
            assertTrue(used + " of " + heap, used < heap && heap <= (Long) memory.getValueAt(0, 1));
        } finally {
            // Closing in finally keeps the dialog from staying open for later tests when an
            // assertion fails.
            SwingUtilities.invokeAndWait(() -> about.closeAction.actionPerformed(null));
        }
        assertFalse(about.dialog.isShowing());
    }
}
