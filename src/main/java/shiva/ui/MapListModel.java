package shiva.ui;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Map data model for ComboBoxModel
 */
public class MapListModel implements ComboBoxModel
{
    /**
     * Elements follow the key iteration order of the map last given to setMap.
     */
    private Vector    m_list; // vector of MappedData object
    private LinkedList m_listeners; // hold data listeners
    private Object     m_selected; // Selected object

    /** constructor
     */
    public MapListModel ()
    {
        // Starts with an empty list; no listener is registered yet, so nothing is notified.
        this (null);
    }

    /** constructor
     * @param mapdata Map data
     */
    public MapListModel (Map mapdata)
    {
        setMap (mapdata);
    }

    /**
     * Replaces the whole content with one entry per key. Every value must be a String, or the cast
     * below throws ClassCastException. A null map yields an empty model.
     */
    public void setMap (Map mapdata)
    {
        if (mapdata == null) {
            m_list = new Vector (0);
            fireContentsChanged(this, -1, -1);
            return;
        }

        Vector list = new Vector (mapdata.size());
        Iterator iter = mapdata.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            String name = (String) mapdata.get (key);
            list.add (new MappedData (key, name));
        }
        // The new list replaces the old one only after it is fully built.
        m_list = list;
        // Indices -1, -1 mark the whole list as changed rather than a range.
        fireContentsChanged(this, -1, -1);
    }

    /** ComboBoxModel
     * @return the number of objects in this map model
     */
    public int getSize()
    {
        return m_list.size();
    }

    /** ComboBoxModel
     * @return indexed setting
     */
    public Object getElementAt(int index)
    {
        return m_list.get (index);
    }

    /** ListModel
     * Add listener
     * @param l listener to be added
     */
    public void addListDataListener (ListDataListener l)
    {
        // Null listeners are ignored and a listener already present is not added twice.
        if (l==null) return;
        if (m_listeners==null) {
            m_listeners = new LinkedList();
        }
        if (!m_listeners.contains (l)) {
            m_listeners.add (l);
        }
    }

    /** ListModel
     * Remove listener
     * @param l listener to be removed
     */
    public void removeListDataListener (ListDataListener l)
    {
        if (m_listeners!=null) {
            m_listeners.remove (l);
        }
    }

    /** fire event
     * A convenient version of fireContentChanged (o, index0, index1)
     */
    public void fireContentsChanged ()
    {
        fireContentsChanged (this, -1, -1);
    }

    /** fire event
     * @param source source object
     * @param index0 index that contents changed
     * @param index1 index that contents changed
     */
    // todo: eliminate index arguments!
    public void fireContentsChanged (Object source, int index0, int index1)
    {
        // Listeners are notified in the order they were added.
        LinkedList listeners = m_listeners;
        if (listeners==null || listeners.size()==0) {
            return;
        }

        // create event type=changed
        ListDataEvent e = new ListDataEvent (source, ListDataEvent.CONTENTS_CHANGED, index0, index1);
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            // send event to each listener
            ((ListDataListener)iter.next()).contentsChanged (e);
        }
    }

    /** ComboBoxModel
     * @return selected item
     */
    public Object getSelectedItem()
    {
        return m_selected;
    }

    /** ComboBoxModel
     * @param sel item to be selected
     */
    public void setSelectedItem (Object sel)
    {
        // Fires only on an actual change, judged by the old selection's equals. Re-selecting an
        // equal item, or null over null, sends no event. The item is not checked against the list.
        if ((m_selected!=null && !m_selected.equals(sel)) ||
            (m_selected==null && sel!=null))
        {
            m_selected = sel;
            fireContentsChanged (this, -1, -1);
        }
    }
}
