/*
 * Non-reentrant lock on the object monitor: lock waits while the flag is set, then claims it;
 * unlock clears it and wakes one waiter.
 */
package shiva.util;

/**
 * This class implements mutex to synchronise thread
 */
public class Mutex 
{
    private boolean m_locked = false;

    public synchronized void lock()
    {
        while(m_locked)
        {
            try {wait();}
            catch(Exception ex)
            {
                continue;
            }
        }
        m_locked = true;
    }

    public synchronized void unlock()
    {
        m_locked = false;
        notify();
    }

    public boolean isLocked()
    {
        return m_locked;
    }
}
