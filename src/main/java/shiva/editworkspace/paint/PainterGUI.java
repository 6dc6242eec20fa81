/*
 * Builds one shared dockable panel for picking and editing the labels a painter paints with, and
 * keeps it in step with that painter. Label rows come from the painter's label document through
 * three stacked table models: BrainGraphTableModel, then CountTableModel adding per-id voxel
 * counts, then ProtectedTableModel adding the protected list. Edits made in the id, tag and
 * description fields go into the label document, and the matching table rows are fired as updated,
 * inserted or deleted. setPaintLabelID keeps the painter, id field, table selection and text
 * fields agreeing. The painter reports back through propertyChange when its document, index or
 * volume changes or painting ends.
 */
package shiva.editworkspace.paint;

import cookxml.cookswing.CookSwing;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import shiva.braingraph.BrainGraphDoc;
import shiva.braingraph.BrainLabel;
import shiva.core.Main;
import shiva.editworkspace.EditWorkSpace;
import shiva.editworkspace.commands.CommandNewLabel;
import shiva.editworkspace.commands.CommandNewPaintVolume;
import shiva.editworkspace.commands.CommandOpenLabel;
import shiva.editworkspace.commands.CommandOpenPaintVolume;
import shiva.editworkspace.commands.CommandSaveLabel;
import shiva.editworkspace.commands.CommandSavePaintVolume;
import shiva.event.ShivaDispatcher;
import shiva.event.ShivaEvent;
import shiva.event.ShivaListener;
import shiva.io.DocManager;
import shiva.plugins.ui.ColorCellEditor;
import shiva.plugins.ui.ColorCellRenderer;
import shiva.plugins.ui.IntField;
import shiva.plugins.ui.SortedTable;
import shiva.plugins.ui.SortedTableModel;
import shiva.tools.Painter;
import shiva.ui.OpenBrowser;
import shiva.volume.CompositeLayer;
import shiva.volume.VolumeBuffer;
import shiva.windowmanager.ShivaDockPanel;
import shiva.windowmanager.ViewWorkSpaceTool;

public final class PainterGUI
    extends ViewWorkSpaceTool
    implements ShivaListener, PropertyChangeListener
{
    /**
     * Classpath resource that the constructor decodes with CookSwing into the dock panel.
     */
    static public final String XML_RC = "shiva/editworkspace/paint/paintgui.xml";
    
    /**
     * Base of the structure-info address; structInfoAction appends the current paint label id to
     * it. It is not final, so it can be reassigned at runtime.
     */
    static public String INFO_URL = "http://brainatlas.example/db/show-structure.php?&aidi=";


    static public final ImageIcon INFO_ICON = new ImageIcon(Main.class.getClassLoader().getResource("shiva/resources/icons/info.gif"));

    /**
     * Created on the first getPainterGUI call and reused afterwards.
     */
    static private PainterGUI m_painterGUI = null;

    private ShivaDispatcher m_dispatcher;
    private DocManager m_manager;
    
    /**
     * Serif font one point larger than the table's default, keeping the default style; set in the
     * constructor.
     */
    public Font tableFont;
    public JTable colorTable;
    public IntField    idBox;
    public JTextField  tagBox;
    public JTextField  descriptBox;
    public JButton     removeButton;
    public JButton     structInfoButton;

    /**
     * Reads the static workspace painter on each call, so every method here acts on whatever
     * painter is installed at that moment.
     */
    static public Painter getPainter() {
        return EditWorkSpace.labelPainter;
    }

    /**
     * Base model over the label document; colorTable shows it wrapped by m_countModel and then by
     * m_protectTableModel.
     */
    private BrainGraphTableModel m_tableModel;
    private ProtectedTableModel  m_protectTableModel;
    private CountTableModel      m_countModel;

    static public PainterGUI getPainterGUI() {
        if (m_painterGUI == null) {
            m_painterGUI = new PainterGUI();
        }
        return m_painterGUI;
    }

    private PainterGUI() {

        m_tableModel = new BrainGraphTableModel();
        VolumeBuffer vb = getPainter().getPaintBuffer();
        int[] count;
        // The histogram is indexed by label id. Without a paint buffer, 0x10000 zero counts cover
        // every 16-bit id, the same 0..0xFFFF range allowed in idBox.
        if (vb != null)
            count = vb.getHistogram();
        else
            count = new int[0x10000];
        m_countModel = new CountTableModel(m_tableModel, count);
        m_protectTableModel = new ProtectedTableModel(m_countModel);

        colorTable = new JTable(m_protectTableModel);
        // After this, the table can be sorted, so a view row can differ from a document row;
        // setPaintLabelID maps between them.
        SortedTable.makeSortableTable(colorTable);
        colorTable.setCellSelectionEnabled(false);
        colorTable.setColumnSelectionAllowed(false);
        colorTable.setRowSelectionAllowed(true);
        colorTable.setDefaultRenderer(Color.class, new ColorCellRenderer());
        colorTable.setDefaultEditor(Color.class, new ColorCellEditor());
        colorTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        Font oldFont = colorTable.getFont();
        tableFont = new Font("Serif", oldFont.getStyle(), oldFont.getSize()+1);
        colorTable.setFont(tableFont);

        // The listener is attached to the base model, not the table's wrapping model, so in
        // changeColorListener the event source is a BrainGraphTableModel and its rows are document
        // rows.
        m_tableModel.addTableModelListener(changeColorListener);
        ListSelectionModel lsm = colorTable.getSelectionModel();
        lsm.addListSelectionListener(new LabelSelectionListener(colorTable));

        idBox = new IntField(1);
        idBox.setValueListener(changeIDAction);
        idBox.setRange(0, 0xFFFF);

        ShivaDockPanel dockPanel = (ShivaDockPanel)
            new CookSwing(this).xmlDecode(XML_RC);
        setDockPanel(dockPanel);

        // Failures while reading the painter's state are printed, and the panel is still built
        // with whatever state was set.
        try {
            m_tableModel.setLabelDoc(getPainter().getLabelDoc());
            m_protectTableModel.setProtectedList(getPainter().getProtectedList());
            idBox.setValue(getPainter().getPaintLabelID());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        m_dispatcher = EditWorkSpace.rootComposite;
        m_manager = EditWorkSpace.docManager;

        // Registered last, so painter notifications only arrive once the models and fields exist.
        getPainter().addPropertyListener(this);
    }
    
    public void shivaNotify(ShivaEvent msg) {
    }
    
    /**
     * Closing only hides the panel; the singleton and its painter listener stay in place.
     */
    public void close() {
        visiblityChanged(false);
    } 
    
    // Get label table
    public JTable getLabelTable() {
        return colorTable;
    }
    
    // Get label Table model
    public BrainGraphTableModel getLabelTableModel() {
        return m_tableModel;
    }
    
    // Set label information (tag)
    public boolean setLabelTag(int id, String tag) {

        // A null or empty tag deletes the label rather than storing a blank tag.
        if (tag == null || tag.length() == 0) {
            removePaintLabel(id);
            return true;
        }
        BrainGraphDoc doc = getPainter().getLabelDoc();
        if (doc == null)
            return false;
        BrainLabel label = doc.getLabel(id);
        if (label != null) {
            doc.setLabelTag(id, tag);
            int row = doc.getRowOf(id);
            m_tableModel.fireTableRowsUpdated(row, row);
            setPaintLabelID(id);
        } else {
            // A new label takes the painter's color for the id and uses the tag as both tag and
            // description. The insert event and selection only happen if the document then reports
            // a row for it.
            doc.add(id, getPainter().getLabelColor(id), tag, tag);
            int row = doc.getRowOf(id);
            if (row >= 0) {
                m_tableModel.fireTableRowsInserted(row, row);
                setPaintLabelID(id);
            }
        }
        return true;
    }
    
    // Set label information (description)
    public boolean setLabelDescription(int id, String descript) {

        // Blank text is ignored, so a description cannot be cleared from here. Only labels that
        // already exist are changed.
        if (descript == null || descript.length() == 0)
            return false;

        BrainGraphDoc doc = getPainter().getLabelDoc();
        if (doc == null)
            return false;
        BrainLabel label = doc.getLabel(id);
        if (label != null) {
            doc.setLabelDescription(id, descript);
            int row = doc.getRowOf(id);
            m_tableModel.fireTableRowsUpdated(row, row);
            return true;
        }
        return false;
    }
    
    // Remove paint(label) of giving id	
    public void removePaintLabel(int id) {

        BrainGraphDoc doc = getPainter().getLabelDoc();
        if (doc == null)
            return;
        int row = doc.getRowOf(id);
        // Picks the label to select after the removal: the next document row, or else the previous
        // one, or else 0. With rows for ids 5, 7 and 9, removing 7 selects 9, removing 9 selects
        // 7, and removing a sole label selects 0. The neighbour and the row must be read before
        // removeLabel, because rows shift afterwards.
        int nextID = 0;
        if (row >= 0) {
            BrainLabel label = doc.getRow(row+1);
            if (label == null)
                label = doc.getRow(row-1);
            if (label != null)
                nextID = label.getId();
        }
        doc.removeLabel(id);
        if (row >= 0) {
            m_tableModel.fireTableRowsDeleted(row, row);
        }
        setPaintLabelID(nextID);
    }
   
    // Set label ID
    public int setPaintLabelID(int id) {

        Painter painter = getPainter();
        // If the painter rejects the id, nothing in the panel changes and the painter's current id
        // is returned. This lets callers such as changeIDAction put the accepted value back.
        if (!painter.setPaintLabelID(id))
            return painter.getPaintLabelID();
        idBox.setValue(id);

        BrainGraphDoc labelDoc = painter.getLabelDoc();
        if (labelDoc == null)
            return id;
        BrainLabel label = labelDoc.getLabel(id);
        int row = labelDoc.getRowOf(id);
        if (row >= 0) {
            TableModel model = colorTable.getModel();
            // Converts the document row into the sorted view row, so the highlighted row matches
            // the id even after a column sort.
            if (model instanceof SortedTableModel)
                row = ((SortedTableModel)model).getMappedRowIndex(row);
            colorTable.getSelectionModel().setSelectionInterval(row, row);
        }
        // An id with no label in the document clears both fields.
        tagBox.setText(((label != null && label.getTag() != null) ?
                        label.getTag() : ""));
        descriptBox.setText(((label != null && label.getDescription() != null) ?
                        label.getDescription() : ""));
        return id;
    }

     // Info-button
    public AbstractAction structInfoAction = new AbstractAction("info", INFO_ICON) {
            public void actionPerformed(ActionEvent e) {
                // For example, paint id 12 gives INFO_URL followed by "12". The address is printed
                // before the browser is asked to open it.
                String url = INFO_URL + getPainter().getPaintLabelID();
                System.out.println(url);
                OpenBrowser.displayURL(url);
            }
        };
    
    // Edit label ID
    public ActionListener changeIDAction = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
             // The event ID carries the entered label id, not an AWT event type. Re-entering the
             // current id is ignored.
             int id = e.getID();
             if (id == getPainter().getPaintLabelID())
                 return;
             int updatedID = setPaintLabelID(id);
             if (updatedID != id)
                 ((IntField)e.getSource()).setValue(updatedID);
         }
     };
     
    // Edit label tag
    public ActionListener changeTagAction = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
             // Uses the id shown in idBox, so the tag goes to that label; an empty field removes
             // it through setLabelTag.
             int id = idBox.getValue();
             setLabelTag(id, tagBox.getText());
         }
     };

    // Edit label descripton
    public ActionListener changeDescriptAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            int id = idBox.getValue();
            setLabelDescription(id, descriptBox.getText());
        }
    };

    // Remove label
    public ActionListener removeLabelAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int id = idBox.getValue();
                // The removed id is whatever idBox shows, which may be an id with no row; then the
                // selection falls back to 0.
                removePaintLabel(id);
            }
        };

    // Show label
    public TableModelListener showLabelListener= new TableModelListener() {
         public void tableChanged(TableModelEvent e) {
         }
    };

    // edit label color
    public TableModelListener changeColorListener = new TableModelListener() {
         public void tableChanged(TableModelEvent e) {

             // Only color edits in column 0 go through. Row-update and data-changed events fired
             // elsewhere in this class report all columns (-1), so they are skipped here too.
             if (e.getColumn() != 0)
                 return;
             BrainGraphTableModel model = (BrainGraphTableModel)e.getSource();
             int row = e.getFirstRow();
             Color color = (Color) model.getValueAt(row, 0);
             // Column 1 of the same document row holds the label id that the color applies to.
             Integer id = (Integer) model.getValueAt(row, 1);
             getPainter().setLabelColor(id.intValue(), color);
         }
    };

    // Load paint(label)-list
    public ActionListener newLabelVolumeAction = CommandNewPaintVolume.getInstance();
    public ActionListener openLabelVolumeAction = CommandOpenPaintVolume.getInstance();
    public ActionListener saveLabelVolumeAction = CommandSavePaintVolume.getInstance();

    public ActionListener newLabelIndexAction = CommandNewLabel.getInstance();
    public ActionListener openLabelIndexAction = CommandOpenLabel.getInstance();
    public ActionListener saveLabelIndexAction = CommandSaveLabel.getInstance();

    // Handling notifications from the painter.
    public void propertyChange(PropertyChangeEvent e) {
       String propName = e.getPropertyName();
        if ("LabelDoc".equals(propName)) {
            // Label information (The Brain region name) update
            m_tableModel.setLabelDoc((BrainGraphDoc) e.getNewValue());
            // The protected list is re-read along with the document, so both table layers describe
            // the same labels.
            m_protectTableModel.setProtectedList(getPainter().getProtectedList());
            m_tableModel.fireTableDataChanged();
        } else if ("PaintIndex".equals(propName)) {
            // Label ID update
            setPaintLabelID(((Integer)e.getNewValue()).intValue());
        } else if ("LabelVolume".equals(propName)) {
            // Label volume replaced: refresh the voxel counts
            CompositeLayer layer = (CompositeLayer)e.getNewValue();
            VolumeBuffer vb = null;
            // A missing layer or source buffer resets every count to zero instead of keeping the
            // counts from the old volume.
            if (layer != null)
                 vb = (VolumeBuffer)layer.getSource();
            if (vb != null)
                m_countModel.setCounts(vb.getHistogram());
            else
                m_countModel.setCounts(new int[0x10000]);     
        } else if ("PaintEnd".equals(propName)) {
            // Painting finished: refresh counts and add unknown labels
            VolumeBuffer vb = getPainter().getPaintBuffer();
            if (vb != null)
                m_countModel.setCounts(vb.getHistogram());
            BrainGraphDoc doc = getPainter().getLabelDoc();
            if (doc != null) {
                int id = getPainter().getPaintLabelID();
                // If painting used an id with no label row, the painter adds labels from the new
                // histogram before the table is fully redrawn and the painted id is selected.
                if (doc.getRowOf(id) < 0 && vb != null) {
                    getPainter().updateLabelDocWithHistogram(vb.getHistogram());
                }
            }
            m_tableModel.fireTableDataChanged();
            setPaintLabelID(((Integer)e.getNewValue()).intValue());
        }
    }
}
