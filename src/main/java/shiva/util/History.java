package shiva.util;

import java.util.LinkedList;

/**
 * History setup by using LinkedList.
 * for example:
 *      current cursor is 2:    0   1   2   3   4  5
 *  --->                    A   B   C   D   E
 *                        |           |   |   *   |
 *                      begin        cur size  out of size
 *  size = 5, current = 2, begin = 0
 *  If you want to:
 *      1. get current object. ( return C ) without changing the cursor.
 *      2. move current cursor. if current = 3, get D.
 *      3. add a new object X.
 * 
 */
public class History {
    private final LinkedList m_list = new LinkedList();
    
    private int m_cursor;

    public int getSize() {
        return m_list.size();
    }

    public int getCurrentPosition() {
        return m_cursor;
    }
    /**
     * Used to check the current position cursor is beginning or not.
     * If the position is beginning and it will return true.
     * if the position is not beginning and it will return false.
     *
     * @param pos    current position is in the History
     * @return    true or false based the current position.
     */
    public boolean isBeginning(int pos) {
        // Tests only the given pos, not m_cursor; a negative pos counts as the beginning.
        if(pos <= 0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Used to check the current position cursor is end or not.
     * If the position is end and it will return true.
     * if the position is not end and it will return false.
     *
     * @param pos    current position is in the History
     * @return    true or false based the current position.
     */
    public boolean isEnd(int pos) {
        // True for the last index or beyond; on an empty list any pos of -1 or more is the end.
        if(pos + 1 >= m_list.size()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * set the current position.
     * 
     * @param newPos  a new position.
     * It must be using the ListIterator's rule.
     */
    public void setCurrentPosition(int newPos) {
        // An out-of-range position is silently ignored.
        if(newPos >= 0 && newPos < m_list.size()) {
            m_cursor = newPos;
        }
    }
    /**
     * It will be add a new object in the List Position cursor.
     * before the last position,  AND after the last.
     * If after moving cursor position before the second position, and if
     * you want to get a current object and it will be return the new object.
     * 
     * @param obj      The Object.
     */
    public void add(Object obj) {
        // Drops every entry after the cursor before appending. With [A,B,C,D] and cursor 1, add(X)
        // gives [A,B,X] with cursor 2 on X.
        while (m_list.size() > m_cursor + 1) {
            m_list.removeLast();
        }

        m_list.add(obj);
        m_cursor = m_list.size() - 1;
    }

    /**
     * Return the current object if it is exist.
     * Otherwise, it will be return null.
     * 
     * @return the current object or null.
     */
    public Object getCurrent() {
        if(m_cursor >= 0 && m_cursor < m_list.size()) {
            return m_list.get(m_cursor);
        } else {
            return null;
        }
    }

    public void updateCurrent(Object obj) {
        if (m_cursor >= 0 && m_cursor < m_list.size()) {
            // Replaces in place, so the size is unchanged; an out-of-range cursor changes nothing.
            m_list.remove(m_cursor);
            m_list.add(m_cursor, obj);
        }
    }

    /**
     * clear the list, and set cursor to initial state
     */
    public void clear() {
        m_list.clear();
        // Cursor returns to 0 with an empty list, so getCurrent gives null.
        m_cursor = 0;
    }
}
