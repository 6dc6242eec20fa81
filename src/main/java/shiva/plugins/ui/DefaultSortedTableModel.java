package shiva.plugins.ui;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * <p>
 * <code>TableModelWrapper</code> which sorts its the data of its wrapped
 * <code>TableModel</code> into ascending or descending order based on a
 * selected column.
 * </p>
 *
 * @see TableModelWrapper
 */
public final class DefaultSortedTableModel extends TableModelWrapper implements
		SortedTableModel, TableModelListener {
	/**
	 * A mapped row index to actual row index.
	 */
	private Vector m_rowMap;

	/**
	 * A actual row index to mapped row index.
	 */
	private Vector m_actualRowMap;

	/**
	 * The sorted column
	 */
	private int m_sortedCol;

	/**
	 * Whether the sorting order is ascending or not.
	 */
	private boolean m_ascending;

	/**
	 * The column comparator
	 */
	private Comparator m_columnComparator;

	/**
	 * The cell comparator
	 */
	private Comparator m_comparator = m_defaultComparator;

	/**
	 * Creates an instance of a <code>DefaultSortedTableModel</code> wrapping a
	 * <code>TableModel</code> with no column selected for sorting.
	 *
	 * @param model
	 *            the <code>TableModel</code> to wrap.
	 */
	public DefaultSortedTableModel(TableModel model) {
		super(model);

		// Reads m_sortedCol, m_ascending and m_comparator at compare time, so sortColumn must set
		// them before sorting.
		m_columnComparator = new Comparator() {
			public int compare(Object o1, Object o2) {
				TableModel model = getTableModel();

				Object v1 = model.getValueAt(((Integer) o1).intValue(),
						m_sortedCol);
				Object v2 = model.getValueAt(((Integer) o2).intValue(),
						m_sortedCol);

				// Negate the comparison when the ascending flag is clear
				int compareVal = m_comparator.compare(v1, v2);
				return m_ascending ? compareVal : -compareVal;
			}
		};
	}

	/**
	 * Determines if the cell is editable.
	 *
	 * @param row
	 *            the row to check.
	 * @param col
	 *            the column to check.
	 *
	 * @return <tt>true</tt> if the cell is editable, <tt>false</tt>
	 *         otherwise.
	 */
	public boolean isCellEditable(int row, int col) {
		// A null row map means no sort is active and indices pass straight through.
		if (m_rowMap == null) {
			return getTableModel().isCellEditable(row, col);
		}

		return getTableModel().isCellEditable(
				((Integer) m_rowMap.get(row)).intValue(), col);
	}

	/**
	 * Gets the value of the specified cell.
	 *
	 * @param row
	 *            the row index.
	 * @param column
	 *            the column index.
	 *
	 * @return the value of the cell.
	 */
	public Object getValueAt(int row, int column) {
		if (m_rowMap == null) {
			return getTableModel().getValueAt(row, column);
		}

		return getTableModel().getValueAt(((Integer) m_rowMap.get(row))
				.intValue(), column);
	}

	/**
	 * Sets the value of the specified cell.
	 *
	 * @param aValue
	 *            the new value.
	 * @param row
	 *            the row index.
	 * @param column
	 *            the column index.
	 */
	public void setValueAt(Object aValue, int row, int column) {
		if (m_rowMap == null) {
			getTableModel().setValueAt(aValue, row, column);
		} else {
			getTableModel().setValueAt(aValue,
					((Integer) m_rowMap.get(row)).intValue(), column);
		}
	}

	/**
	 * Handles the table update.
	 *
	 * @param e
	 *            the update event.
	 */
	public synchronized void tableChanged(TableModelEvent e) {
		if (m_rowMap == null) {
			// While unsorted, the event is forwarded unchanged.
			fireTableChanged(e);
			return;
		}

		int type = e.getType();

		switch (type) {
		// Rows were deleted or inserted
		case TableModelEvent.DELETE:
		case TableModelEvent.INSERT:
			// Remap everything
			m_rowMap = null;
			sortColumn(m_sortedCol, m_ascending);
			break;

		case TableModelEvent.UPDATE:
			int col = e.getColumn();

			// Resort if the sorted column is affected
			if (m_sortedCol == col || col == TableModelEvent.ALL_COLUMNS) {
				// A resort fires a full table change, so no row-level event is needed.
				sortColumn(m_sortedCol, m_ascending);
				break;
			}

			int first = e.getFirstRow();
			int last = e.getLastRow();

			int min, max;

			// Update each row individually
			if (first != 0
					|| last != m_rowMap.size()) {
				min = getTableModel().getRowCount();
				max = 0;

				for (int i = first; i <= last; i++) {
					int newIndex = ((Integer) m_actualRowMap.get(i)).intValue();

					if (newIndex < min) {
						min = newIndex;
					}

					if (newIndex > max) {
						max = newIndex;
					}
				}
			} else {
				min = 0;
				max = m_rowMap.size() - 1;
			}

			TableModelEvent newE = new TableModelEvent(this, min, max, col, type);
			fireTableChanged(newE);
			break;
		}
	}

	/**
	 * Indicates the table model can be sorted on every column. Subclasses may
	 * override the method to indicate that only certain columns can be sorted.
	 *
	 * @param col
	 *            the column to check.
	 */
	public boolean isSortable(int col) {
		return true;
	}

	/**
	 * Returns <tt>true</tt> if the sort is ascending.
	 *
	 * @return <tt>true</tt> if the sort is ascending, <tt>false</tt> otherwise.
	 */
	public synchronized boolean isAscendingSort() {
		return m_ascending;
	}

	/**
	 * Gets the sorted column.
	 *
	 * @return the sorted column, or -1 if no column is sorted.
	 */
	public synchronized int getSortedColumn() {
		// Returns -1 whenever no sort is active, even if m_sortedCol still holds an earlier
		// column.
		return m_rowMap == null ? -1 : m_sortedCol;
	}

	/**
	 * Sorts the column. The model can only be sorted on one column at a time.
	 * When the sorted column changes, the previously sorted column will become
	 * unsorted again. Specify -1 to remove the sort.
	 *
	 * @param col
	 *            the column to sort on.
	 * @param ascending
	 *            whether the sort is ascending.
	 */
	public synchronized void sortColumn(int col, boolean ascending) {
		// Stored first because the column comparator reads these fields during the sort.
		m_sortedCol = col;
		m_ascending = ascending;

		if (col >= 0) {
			int rowCount = getTableModel().getRowCount();
			Vector rowMap = new Vector();
			Vector actualRowMap = new Vector();

			for (int i = 0; i < rowCount; i++) {
				rowMap.add(new Integer(i));
			}

			// Collections.sort is stable, so rows that compare equal keep their underlying order.
			Collections.sort(rowMap, m_columnComparator);

			// Builds the inverse permutation. For example, a rowMap of [2,0,1] gives an
			// actualRowMap of [1,2,0].
			actualRowMap.setSize(rowCount);
			for (int i = 0; i < rowCount; i++) {
				actualRowMap.set(((Integer) rowMap.get(i)).intValue(),
						new Integer(i));
			}

			m_rowMap = rowMap;
			m_actualRowMap = actualRowMap;
		} else {
			m_rowMap = null;
		}

		// Fired after every call, including when a sort is removed.
		fireTableChanged(new TableModelEvent(this));
	}

	/**
	 * Returns the actual row index for the specified mapped row index.
	 *
	 * @param mappedRow
	 *            the mapped row index.
	 *
	 * @return the actual row index for the specified mapped row index.
	 */
	public synchronized int getActualRowIndex(int mappedRow) {
		// If the wrapped model is itself a MappedTableModel, its mapping is applied too, so
		// chained wrappers resolve to the base row.
		int actual = m_rowMap == null ? mappedRow : ((Integer) m_rowMap
				.get(mappedRow)).intValue();
		TableModel model = getTableModel();

		return model instanceof MappedTableModel ? ((MappedTableModel) model)
				.getActualRowIndex(actual) : actual;
	}

	/**
	 * Returns the mapped row index for the specified actual row index.
	 *
	 * @param actualRow
	 *            the actual row index.
	 *
	 * @return the mapped row index for the specified actual row index.
	 */
	public synchronized int getMappedRowIndex(int actualRow) {
		// m_actualRowMap is consulted only while m_rowMap is set, because it is not cleared when
		// the sort is removed.
		int mapped = m_rowMap == null ? actualRow : ((Integer) m_actualRowMap
				.get(actualRow)).intValue();
		TableModel model = getTableModel();

		return model instanceof MappedTableModel ? ((MappedTableModel) model)
				.getMappedRowIndex(mapped) : mapped;
	}

	/**
	 * Sets the object comparator to compare two object within the same column.
	 */
	public synchronized void setComparator(Comparator c) {
		// Passing null restores the default comparator.
		if (c != null) {
			m_comparator = c;
		} else {
			m_comparator = m_defaultComparator;
		}
	}

	/**
	 * Compares two objects.
	 */
	private final static Comparator m_defaultComparator = new Comparator() {
		public int compare(Object v1, Object v2) {
			// Compare for identity
			if (v1 == v2) {
				return 0;
			}

			// Nulls compare as less than everything except null
			if (v1 == null) {
				return -1;
			} else if (v2 == null) {
				return 1;
			}

			// compareTo may throw ClassCastException when the column mixes value types.
			if (v1 instanceof Comparable) {
				return ((Comparable) v1).compareTo(v2);
			} else if (v1 instanceof Boolean && v2 instanceof Boolean) {
				return (Boolean.TRUE.equals(v2) ? 1 : 0)
						- (Boolean.TRUE.equals(v1) ? 1 : 0);
			}

			return 1;
		}
	};
}
