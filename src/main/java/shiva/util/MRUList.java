package shiva.util;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class implements a most recently used set
 * where inserted items are maintained sorted according
 * to 'most-recentness'.
 */

public class MRUList
{
    public static final int UNLIMITED_SIZE = Integer.MAX_VALUE;
    private LinkedList m_list;
    private int m_boundSize;

    public MRUList(int boundSize)
    {
        m_boundSize = boundSize;
        m_list = new LinkedList();
    }

    // Insert a most recently used key item to
    // this container. If the key exists, update
    // the value.
    public void add(Object key, Object value)
    {
        // An existing key gets its value replaced and moves to the front.
        LinkedList list = m_list;
        for (Iterator i = list.iterator(); i.hasNext(); )
        {
            Object[] pair = (Object[]) i.next();
            // Keys are compared with equals on the stored key, so a stored null key makes every
            // later lookup throw NullPointerException.
            if (pair[0].equals(key))
            {
                pair[1] = value;
                LinkedList newList = (LinkedList) list.clone();
                newList.remove(pair);
                newList.addFirst(pair);
                m_list = newList;
                return;
            }
        }

        // The change goes on a copy that then replaces m_list, so anyone holding the old list sees
        // it unchanged.
        LinkedList newList = (LinkedList) list.clone();
        newList.addFirst(new Object[] { key, value });
        // The oldest entries are dropped from the tail. boundSize must be at least 0.
        while (newList.size() > m_boundSize)
        {
            newList.removeLast();
        }
        m_list = newList;
    }

    // Check if we have a most recently used key item
    public boolean contains(Object key)
    {
        LinkedList list = m_list;
        for (Iterator i = list.iterator(); i.hasNext(); )
        {
            Object[] pair = (Object[]) i.next();
            if (pair[0].equals(key))
                return true;
        }
        return false;
    }

    // Get the value associated with the
    // specified key.
    public Object get(Object key)
    {
        LinkedList list = m_list;
        for (Iterator i = list.iterator(); i.hasNext(); )
        {
            Object[] pair = (Object[]) i.next();
            if (pair[0].equals(key))
                return pair[1];
        }
        // null is returned both for a missing key and for a key stored with a null value.
        return null;
    }

    // Remove a most recently used key item from
    // this container if it exists.
    public void remove(Object key)
    {
        LinkedList list = m_list;
        // The copy is swapped in only when the key was found.
        LinkedList newList = (LinkedList) list.clone();
        for (Iterator i = newList.iterator(); i.hasNext(); )
        {
            Object[] pair = (Object[]) i.next();
            if (pair[0].equals(key))
            {
                newList.remove(pair);
                m_list = newList;
                return;
            }
        }
    }
}
