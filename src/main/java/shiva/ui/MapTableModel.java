/*
 * Shows a Map as a two-column Swing table, with the key in column 0 and the value in column 1,
 * plus optional column titles and column classes. The row count is the map's size, and each cell
 * is found by walking the entry set in the map's own iteration order. Setters replace the map,
 * titles or classes and fire a data or structure event so that attached tables refresh.
 */
package shiva.ui;

import java.util.Iterator;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Map data model
 */
public class MapTableModel extends AbstractTableModel
{
    private Map m_map; // map data
    private String[] m_title;

    private Class[] m_colClass;

    /** constructor 
     */
    public MapTableModel ()
    {
        this (null, null);
    }

    /** constructor 
     * @param mapdata Map data
     * @param titles  Column title of the map
     */
    public MapTableModel (Map mapdata, String[] titles)
    {
        m_map = mapdata;
        m_title = titles;
    }

    // Table model
    public int getColumnCount ()
    {
        return 2;
    }

    public String getColumnName (int col)
    {
        if (m_title==null) {
            return super.getColumnName (col);
        } else {
            return m_title[col];
        }
    }

    public int getRowCount()
    {
        return (m_map==null)? 0: m_map.size();
    }

    public Object getValueAt(int row, int col)
    {
        Map map = m_map;
        // A column other than 0 or 1, a null map, or a row at or past the map's size yields null;
        // a negative row also ends as null, because the loop below never reaches it.
        if (col<0 || col>1 || map==null || map.size()<=row) {
            return null;
        }

        // Rows have no index of their own, so the entries are walked from the start: row 2 is the
        // third entry, and each lookup costs time in proportion to the row.
        int i=0;
        Iterator iter = map.entrySet().iterator();
        Map.Entry e;
        while (true) {
            if (!iter.hasNext()) {
                return null;
            }
            e = (Map.Entry)iter.next();
            if (i==row) break;
            i++;
        }

        if (col==0) {
            return e.getKey();
        }
        return e.getValue();
    }

    public void setData (Map mapdata)
    {
        m_map = mapdata;
        fireTableDataChanged();
    }

    public void setData (Map mapdata, String[] titles)
    {
        m_map = mapdata;
        m_title = titles;
        // Titles change here, so a structure change is fired instead of the data-only event used
        // by the one-argument setData.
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
