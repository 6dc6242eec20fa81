/*
 * Makes any JTable sortable by clicking its column headers. makeSortableTable wraps the model in a
 * DefaultSortedTableModel unless it already implements SortedTableModel, installs a
 * SortedHeaderRenderer, and attaches one listener instance shared by every table. A left click on
 * a sortable header sorts that column, reversing the direction when the column clicked is the one
 * already sorted, and ascending otherwise.
 */
package shiva.plugins.ui;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Supporting class for sortable tables. Call makeSortableTable on a
 * JTable to make it sortable.
 *
 * A SortedHeaderRenderer will be used to renderer the header component of
 * the table.
 *
 * @see SortedTableModel
 */
public class SortedTable extends JTable {
  
  /**
   * Ensure that the table has a SortedTableModel and a SortedHeaderRenderer.
   */
  public static void makeSortableTable(JTable table) {
    TableModel tableModel = table.getModel();
    if(!(tableModel instanceof SortedTableModel))
      table.setModel(new DefaultSortedTableModel(tableModel));
    
    JTableHeader header = table.getTableHeader();
    header.setDefaultRenderer(new SortedHeaderRenderer());
    header.addMouseListener(SortMouseListener.getInstance());
  }
  
  /**
   * The listener is stateless and finds its table from each event source, so one instance serves
   * every header.
   */
  private static class SortMouseListener implements MouseListener{
    private final static SortMouseListener m_instance = new SortMouseListener();
    
    public static SortMouseListener getInstance() {
      return m_instance;
    }
    
    public void mouseClicked(MouseEvent event) {
      if((event.getModifiers()&InputEvent.BUTTON1_MASK)==0)
        return;
      
      JTable table = ((JTableHeader)event.getSource()).getTable();
      TableModel tableModel = table.getModel();
      
      if(!(tableModel instanceof SortedTableModel))
        return;
      
      TableColumnModel colModel = table.getColumnModel();
      int index = colModel.getColumnIndexAtX(event.getX());
      // Converting the view column to its model index keeps sorting correct after the user
      // reorders columns.
      int col = colModel.getColumn(index).getModelIndex();
      SortedTableModel model = (SortedTableModel)tableModel;
      int sortedCol = model.getSortedColumn();
      boolean ascending = true;

      if(model.isSortable(col)) {
        if(sortedCol==col)
          ascending = !model.isAscendingSort();
        model.sortColumn(col, ascending);
        // Only the header is repainted here, so the model is expected to notify the table of its
        // own row changes.
        table.getTableHeader().repaint();
      }
    }
    
    public void mouseReleased(MouseEvent event) {}
    public void mousePressed(MouseEvent event) {}
    public void mouseEntered(MouseEvent event) {}
    public void mouseExited(MouseEvent event) {}
  }
}
