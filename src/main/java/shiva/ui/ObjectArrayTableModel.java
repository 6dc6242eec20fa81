/*
 * Backs a Swing table with a row-major two-dimensional Object array, with optional column titles
 * and per-column classes. Setters swap the array, titles or classes and fire events so that
 * attached tables refresh.
 */
package shiva.ui;

import javax.swing.table.AbstractTableModel;

/**
 * Object array data model
 */
public class ObjectArrayTableModel extends AbstractTableModel
{
    private Object[][] m_objArray;
    private String[] m_title;

    private Class[] m_colClass;
    
    public ObjectArrayTableModel ()
    {
        this (null, null);
    }

    public ObjectArrayTableModel (Object[][] objArray, String[] titles)
    {
        m_objArray = objArray;
        m_title = titles;
    }

    // Table model
    public int getColumnCount ()
    {
        // The column count comes from row 0, so every row is taken to be as long as the first.
        // With no rows it falls back to the titles: null data with three titles gives three
        // columns.
        if (m_objArray!=null && m_objArray.length>0) {
            return m_objArray[0].length;
        } else {
            return (m_title==null)? 0: m_title.length;
        }
    }

    public String getColumnName (int col)
    {
        if (m_title==null) {
            return super.getColumnName (col);
        } else {
            return m_title[col];
        }
    }

    public void setColumnName (String name, int col)
    {
        // A title array must already be set with an entry at col; because that array is stored by
        // reference, this write also changes the caller's array.
        m_title[col] = name;
        fireTableStructureChanged();
    }

    public int getRowCount()
    {
        return (m_objArray==null)? 0: m_objArray.length;
    }

    public Object getValueAt(int row, int col)
    {
        // The indices must lie within the array; a null array or an out-of-range index throws.
        return m_objArray[row][col];
    }

    public void setData (Object[][] objArray)
    {
        m_objArray = objArray;
        fireTableDataChanged();
    }

    public void setData (Object [][] objArray, String[] titles)
    {
        m_objArray = objArray;
        m_title = titles;
        fireTableStructureChanged();
    }

    public void setTitle (String[] title)
    {
        m_title = title;
        fireTableStructureChanged();
    }

    public Class getColumnClass (int columnIndex)
    {
        if (m_colClass==null) {
            return super.getColumnClass (columnIndex);
        } else {
            return m_colClass[columnIndex];
        }
    }

    public void setColumnClass (Class[] colClass)
    {
        m_colClass = colClass;
        fireTableStructureChanged();
    }

}
