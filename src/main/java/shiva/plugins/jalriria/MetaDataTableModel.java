/*
 * Presents a MetaData as a two-column name/value table: each name maps to a list of values, and
 * each value gets its own row with the name repeated, in the map's iteration order. Each row
 * lookup walks the entries, adding list sizes until the total passes the row, then indexes into
 * that list. A null MetaData gives zero rows and null cells, and edits are ignored; setMetaData
 * swaps the source and refreshes the whole table.
 */
package shiva.plugins.jalriria;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import shiva.braingraph.meta.MetaData;

public class MetaDataTableModel extends AbstractTableModel {

  public static String[] TITLES = { "Name", "Value" };
  
  private MetaData m_metaData;

  @Override
  public int getColumnCount() {
    return 2;
  }
  
  /**
   * @return metaData
   */
  public MetaData getMetaData() {
    return m_metaData;
  }

  /**
   * @param metaData metaData
   */
  public void setMetaData(MetaData metaData) {
    m_metaData = metaData;
    
    fireTableDataChanged();
  }
  
  @Override
  public Class getColumnClass(int columnIndex) {
    return String.class;
  }


  @Override
  public String getColumnName(int column) {
    return TITLES[column];
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return true;
  }
  
  @Override
  public int getRowCount() {
    if (m_metaData == null) {
      return 0;
    }
    
    // Sums the value-list sizes, so {a=[x, y], b=[z]} gives 3 rows.
    int count = 0;
    Collection c = m_metaData.getProperties().values();
    Iterator iter = c.iterator();
    while (iter.hasNext()) {
      count += ((LinkedList) iter.next()).size();
    }
    return count;
  }

  @Override
  public Object getValueAt(int row, int column) {
    if (m_metaData == null) {
      return null;
    }
    
    int count = 0;
    String key = null;
    LinkedList list = null;
    
    Iterator iter = m_metaData.getProperties().entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry) iter.next();
      key = (String) entry.getKey();
      list = (LinkedList) entry.getValue();
      count += list.size();
      if (count > row) {
        break;
      }
    }
    if (key == null) {
      return null;
    }
    
    if (column == 0) {
      return key;
    }

    // Offset into the found list: row 1 of {a=[x, y], b=[z]} stops at a with count 2, giving 1 -
    // (2 - 2) = 1, value y.
    return list.get(row - (count - list.size()));

  }

  @Override
  public void setValueAt(Object value, int row, int column) {
    if (m_metaData == null) {
      return;
    }
    
    if (value != null) {
      // Edits are trimmed, and blank ones are ignored.
      String str = ((String) value).trim();
      if (str.length() == 0) {
        return;
      }
      
      int count = 0;
      String key = null;
      LinkedList list = null;
      
      Iterator iter = m_metaData.getProperties().entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry entry = (Map.Entry) iter.next();
        key = (String) entry.getKey();
        list = (LinkedList) entry.getValue();
        count += list.size();
        if (count > row) {
          break;
        }
      }
      if (key == null) {
        return;
      }

      if (column == 0) { //name
        // A rename applies to the whole name, so each row of that name changes and rows may move,
        // which is why the whole table is refreshed.
        m_metaData.renameProperty(key, str);
        fireTableDataChanged();
      } else { //value
        // A value edit replaces only its own list entry, in place.
        int index = row - (count - list.size());
        list.remove(index);
        list.add(index, str);
        
        fireTableCellUpdated(row, column);
      }      
    }

  }

}
