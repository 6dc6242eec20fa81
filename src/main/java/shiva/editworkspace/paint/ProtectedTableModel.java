package shiva.editworkspace.paint;

import javax.swing.table.TableModel;

import shiva.plugins.ui.TableModelWrapper;

/**
 * Wraps a label table and appends an editable "Protected" column. The flags live in the painter's
 * protected list, indexed by label ID, so painting skips the labels checked here.
 */
public class ProtectedTableModel extends TableModelWrapper
{
    private boolean[] m_list;

    public ProtectedTableModel(TableModel model)
    {
        super(model);
    }

    public Class getColumnClass(int col)
    {
        if (col == super.getColumnCount()) {
            return Boolean.class;
        }
        return super.getColumnClass(col);
    }

    public int getColumnCount()
    {
        return super.getColumnCount() + 1;
    }

    public String getColumnName(int col)
    {
        if (col == super.getColumnCount()) {
            return "Protected";
        }
        return super.getColumnName(col);
    }

    public boolean isCellEditable(int row, int col)
    {
        if (col == super.getColumnCount()) {
            return m_list != null;
        }
        return super.isCellEditable(row, col);
    }

    public Object getValueAt(int row, int col)
    {
        if (col == super.getColumnCount()) {
            return Boolean.valueOf(m_list != null && m_list[getID(row)]);
        }
        return super.getValueAt(row, col);
    }

    public void setValueAt(Object value, int row, int col)
    {
        if (col == super.getColumnCount()) {
            if (m_list != null) {
                m_list[getID(row)] = ((Boolean)value).booleanValue();
                fireTableCellUpdated(row, col);
            }
            return;
        }
        super.setValueAt(value, row, col);
    }

    /**
     * The array is shared by reference with the painter.
     */
    public void setProtectedList(boolean[] list)
    {
        m_list = list;
        fireTableDataChanged();
    }

    private int getID(int row)
    {
        return ((Integer)getTableModel().getValueAt(row, BrainGraphTableModel.ID_COL)).intValue();
    }
}
