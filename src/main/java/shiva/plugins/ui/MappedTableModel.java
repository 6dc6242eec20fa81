package shiva.plugins.ui;

/**
 * A table that has its contents mapped to different indexes.
 */
public interface MappedTableModel {
  
  /**
   * Gets the index mapped by the specified "backing" index.
   *
   * @param index the backing index
   * @return the mapped index
   */
  int getActualRowIndex(int index);

  /**
   * Gets the "backing" index mapped by the specified mapped index.
   *
   * @param index the mapped index
   * @return the backing index
   */
  int getMappedRowIndex(int index);
}
