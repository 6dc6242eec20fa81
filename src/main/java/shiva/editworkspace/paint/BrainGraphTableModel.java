/*
 * Presents a brain-graph label document as a four-column Swing table of color, ID, tag and
 * description, with one row per label fetched from the document by row index. Edits to color, tag
 * and description are written back to the document by the label's own ID, not its row, and each
 * fires a cell update. The ID column is never editable, and a read-only document makes every cell
 * non-editable. setLabelDoc swaps the document and tells listening tables to rebuild.
 */
package shiva.editworkspace.paint;

import java.awt.Color;

import javax.swing.table.AbstractTableModel;

import shiva.braingraph.BrainGraphDoc;
import shiva.braingraph.BrainLabel;

public class BrainGraphTableModel extends AbstractTableModel {
    //constants
    //////////////////////////////////////////////////////////////////
    private static final String[] m_title = {"Color", "ID", "Tag", "Description"};
    
    /**
     * These indices match the positions of the titles in m_title.
     */
    public final static int COLOR_COL = 0;
    public final static int ID_COL = 1;
    public final static int TAG_COL = 2;
    public final static int DESCRIPT_COL = 3;

    // members
    /////////////////////////////////////////////////////////////////
    private BrainGraphDoc m_doc;
    
    /** Constructors: set up the label doc for this model. */
    public BrainGraphTableModel() { this(null); }
    
    public BrainGraphTableModel(BrainGraphDoc doc)
    {
        super();
        m_doc = doc;
    }
    
    /**
     * Any index other than 0 or 1 reports String, including indices past the last column.
     */
    public Class getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case COLOR_COL:
                return Color.class;
            case ID_COL:
                return Integer.class;
            default:
                return String.class;
        }
    }
    
    /** Basic configuration of the table */
    public String getColumnName(int columnIndex) {
        // No range check: an index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return m_title[columnIndex];
    }
    
    public int getColumnCount() {
        return m_title.length;
    }
    
    public int getRowCount() {
        // With no document the table has no rows.
        if (m_doc == null) return 0;
        return m_doc.size();
    }
    
    /** Get table value */
    public Object getValueAt(int rowIndex, int columnIndex) {
        BrainLabel label = m_doc.getRow(rowIndex);
        // A row the document cannot resolve shows every cell as null.
        if (label == null) {
            return null;
        }
        
        switch (columnIndex) {
            case COLOR_COL:
                return (label == null ? Color.black : label.getColor());
            case ID_COL:
                return (label == null ? new Integer(rowIndex) : new Integer(label.getId()));
            case TAG_COL:
                return (label == null ? "" : label.getTag());
            case DESCRIPT_COL:
                return (label == null ? "<undefined>" : label.getDescription());
            default:
                return null;
        }
    }
    
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == ID_COL || m_doc.isReadOnly()) {
            return false;
        } else {
            return true;
        }
    }
    
    /** Set table value. The ID column cannot be set. */
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        if (m_doc == null) return;
        BrainLabel label = m_doc.getRow(rowIndex);
        if(label == null) {
            return ;
        }
        
        if (columnIndex == ID_COL) {
            // do nothing
            return ;
        }
        
        // Values are cast to match getColumnClass: Color for column 0, String for 2 and 3; an
        // index past 3 changes nothing but still fires the update below.
        switch (columnIndex) {
            case COLOR_COL:
                // Writes are keyed by label ID, so row 5 holding label 12 updates label 12.
                m_doc.setLabelColor(label.getId(), (Color)value);
                break;
            case TAG_COL:
                m_doc.setLabelTag(label.getId(), (String)value);
                break;
            case DESCRIPT_COL:
                m_doc.setLabelDescription(label.getId(), (String)value);
                break;
        }
        this.fireTableCellUpdated(rowIndex, columnIndex);
    }
    
    public void setLabelDoc(BrainGraphDoc doc)
    {
        // The structure event fires even when the same document is passed again, so listeners
        // rebuild columns and rows either way.
        if(m_doc != doc) m_doc = doc;
        this.fireTableStructureChanged();
    }
    
    public BrainLabel getLabel(int row)  {
        if (m_doc == null) return null;
        return m_doc.getRow(row);
    }
}
