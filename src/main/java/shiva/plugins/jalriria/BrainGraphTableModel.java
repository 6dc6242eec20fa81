/*
 * Presents a BrainGraphDoc as a four-column Swing table, one row per label in the document's row
 * order. Cell reads go through doc.getRow, and edits are written back through the document's
 * setters keyed by label id, not by row. setLabelDoc swaps the backing document and tells the view
 * to reload every row.
 */
package shiva.plugins.jalriria;

import java.awt.Color;

import javax.swing.table.AbstractTableModel;

import shiva.braingraph.BrainGraphDoc;
import shiva.braingraph.BrainLabel;

public
class BrainGraphTableModel
	extends AbstractTableModel
{
    /**
     * The order of these titles must match the *_COL indexes below, since getColumnName indexes
     * the array directly.
     */
    private final static String[] m_title = {
        "Color", "ID", "Tag", "Description"
    };
    public final static int COLOR_COL = 0;
    public final static int ID_COL = 1;
    public final static int TAG_COL = 2;
    public final static int DESCRIPT_COL = 3;

    private BrainGraphDoc m_doc;

    public
    BrainGraphTableModel() {
        this(null);
    }

    public
    BrainGraphTableModel(BrainGraphDoc doc) {
        m_doc = doc;
    }

    /**
     * Color.class lets the view pick the color renderer and editor it registers for that class,
     * and Integer lets the ID column render as a number.
     */
    public Class
    getColumnClass(int columnIndex) {
        switch(columnIndex) {
            case COLOR_COL: return Color.class;
            case ID_COL:    return Integer.class;
            default:        return String.class;
        }
    }

    public String
    getColumnName(int columnIndex) {
        return m_title[columnIndex];
    }

    public int
    getColumnCount() {
        return m_title.length;
    }

    public int
    getRowCount() {
        if(m_doc == null)
            return 0;
        return m_doc.size();
    }

    /**
     * A row index with no label makes every column of that row read as null.
     */
    public Object
    getValueAt(int rowIndex, int columnIndex) {
        BrainLabel label = m_doc.getRow(rowIndex);
        if(label == null)
            return null;

        switch(columnIndex) {
            case COLOR_COL: return label == null ? Color.black : label.getColor();
            case ID_COL:    return label == null ? new Integer(rowIndex) :
                                   new Integer(label.getId());
            case TAG_COL:   return label == null ? "" : label.getTag();
            case DESCRIPT_COL: return label == null ? "<undefined>" :
                                      label.getDescription();
        }
        return null;
    }

    /**
     * The ID column is never editable. The other three are editable only while the document is not
     * read-only.
     */
    public boolean
    isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex != ID_COL && !m_doc.isReadOnly();
    }

    /**
     * The value is cast to Color for the color column and to String otherwise, matching
     * getColumnClass. The change goes to the document by label id, and then only the edited cell
     * is repainted.
     */
    public void
    setValueAt(Object value, int rowIndex, int columnIndex) {
		if(m_doc == null)
			return;

        BrainLabel label = m_doc.getRow(rowIndex);
		if(label == null)
			return;
		 
		if(columnIndex == ID_COL)
			return;

        switch(columnIndex) {
            case COLOR_COL: m_doc.setLabelColor(label.getId(), (Color)value); break;
            case TAG_COL:   m_doc.setLabelTag(label.getId(), (String)value);  break;
            case DESCRIPT_COL: m_doc.setLabelDescription(label.getId(), (String)value); break;
        }
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    public void
    setLabelDoc(BrainGraphDoc doc) {
        if(m_doc != doc)
            m_doc = doc;
        // Fired even when the doc is unchanged, so calling this with the same doc forces a full
        // refresh. The columns stay, and with them the view's renderers and widths.
        fireTableDataChanged();
    }

    /**
     * Returns null when no document is set. The table view uses this to find the label of the
     * selected row when a drag starts.
     */
    public BrainLabel
    getLabel(int row) {
        if(m_doc == null)
            return null;
        return m_doc.getRow(row);
    }
}
