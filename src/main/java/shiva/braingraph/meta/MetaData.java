/*
 * Stores named properties, each key mapping to a list of string values, in a TreeMap so keys stay
 * sorted. Callers replace a key with setProperty, append with addProperty and merge two keys with
 * renameProperty; a key whose list is emptied by index removal is dropped.
 */
package shiva.braingraph.meta;

import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds properties that map a key to a list of values.
 */
public class MetaData {
  private Map m_properties = new TreeMap();

  public MetaData () {
  }

  public Map getProperties() {
    return m_properties;
  }

  public void setProperties(Map properties) {
    // Copies the entries into a new sorted map, but the value lists themselves are shared with the
    // given map.
    m_properties = new TreeMap(properties);
  }

  public void setProperty(String key, String value) {
    if (value == null) {
      m_properties.remove(key);
    } else {
      LinkedList list = new LinkedList();
      list.add(value);
      m_properties.put(key, list);
    }
  }

  public void addProperty(String key, String value) {
    LinkedList list = (LinkedList)m_properties.get(key);

    if (list == null) {
      list = new LinkedList();
      m_properties.put(key, list);
    }
    list.add(value);
  }

  public LinkedList getProperty(String key) {
    return (LinkedList)m_properties.get(key);
  }

  public void renameProperty(String oldKey, String newKey) {
    if (oldKey.equals(newKey)) {
      return;
    }

    LinkedList list = (LinkedList)m_properties.get(oldKey);

    m_properties.remove(oldKey);

    LinkedList otherList = (LinkedList)m_properties.get(newKey);

    if (otherList == null) {
      m_properties.put(newKey, list);
      return;
    }

    // The values of the lower-sorting key come first: renaming "a" [1] onto "b" [2] gives b=[1,2],
    // while renaming "c" [3] onto "b" [2] gives b=[2,3].
    if (oldKey.compareTo(newKey) < 0) {
      list.addAll(otherList);
    } else {
      otherList.addAll(list);
      list = otherList;
    }

    m_properties.put(newKey, list);
  }

  public void removeProperty(String key) {
    m_properties.remove(key);
  }

  public void removeProperty(String key, int index) {
    LinkedList list = (LinkedList)m_properties.get(key);

    if (list == null) {
      return;
    }

    list.remove(index);

    if (list.size() == 0) {
      m_properties.remove(key);
    }
  }
}
