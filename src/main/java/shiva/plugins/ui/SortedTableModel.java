package shiva.plugins.ui;

import javax.swing.table.TableModel;

/**
 * An interface that has methods to sort columns.
 *
 * @see SortedTable
 */
public interface SortedTableModel extends TableModel, MappedTableModel {
  
  /**
   * Specifies whether if a column can be sorted.
   */
  boolean isSortable(int col);
  
  /**
   * Initiates sort on a specifed column.
   */
  void sortColumn(int col, boolean ascending);
  
  /**
   * Finds the column sorted by. ie. the column which specified the last
   * "sort operation".
   */
  int getSortedColumn();
  
  /**
   * Specified if the sort is done ascendingly.
   */
  boolean isAscendingSort();
}
