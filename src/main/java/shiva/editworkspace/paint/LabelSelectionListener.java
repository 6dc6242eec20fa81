package shiva.editworkspace.paint;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Makes the label of the selected table row the current paint label. The table's model maps the
 * sorted view row to its label.
 */
public class LabelSelectionListener implements ListSelectionListener
{
    private final JTable m_table;

    public LabelSelectionListener(JTable table)
    {
        m_table = table;
    }

    public void valueChanged(ListSelectionEvent e)
    {
        if (e.getValueIsAdjusting()) {
            return;
        }
        int row = m_table.getSelectedRow();
        if (row < 0) {
            return;
        }
        Integer id = (Integer)m_table.getModel().getValueAt(row, BrainGraphTableModel.ID_COL);
        PainterGUI.getPainterGUI().setPaintLabelID(id.intValue());
    }
}
