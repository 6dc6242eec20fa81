/*
 * Wraps a label table model and appends a read-only Count column whose values come from a count
 * array indexed by label ID. The extra column sits at the index equal to the wrapped column count,
 * 4 for the label table, and every other column goes through TableModelWrapper.
 */
package shiva.editworkspace.paint;

import shiva.plugins.ui.TableModelWrapper;

public class CountTableModel extends TableModelWrapper
{
    private int[] m_counts;
        
    public CountTableModel(BrainGraphTableModel model, int[] counts)
    {
        super(model);
        m_counts = counts;
    }
    
    public Class getColumnClass(int col)
    {
        if (col == super.getColumnCount()) {
            return Integer.class;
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
            return "Count";
        }
        return super.getColumnName(col);
    }
    
    public boolean isCellEditable(int row, int col)
    {
        if (col == getTableModel().getColumnCount()) {
            return false;
        }
        return super.isCellEditable(row, col);
    }
    
    public Object getValueAt(int row, int col)
    {
        if (col == super.getColumnCount()) {
            // The count is found by the label's ID, not its row: row 0 holding label 7 shows
            // m_counts[7], so the array must cover the largest ID.
            int id = ((Integer)getTableModel().getValueAt(row, BrainGraphTableModel.ID_COL)).intValue();
            return new Integer(m_counts[id]);
        }
        return super.getValueAt(row, col);
    }
    
    public void setCounts(int[] counts)
    {
        m_counts = counts;
        // Replacing the array fires a full data change so every Count cell is redrawn.
        this.fireTableDataChanged();
    }
    
}
