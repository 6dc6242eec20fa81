package shiva.event;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ShivaDispatcherImpl implements ShivaDispatcher
{
	/**
	 * Holds no nulls and no duplicates, because addShivaListener filters both.
	 */
	private List m_listeners = new LinkedList ();

	public ShivaDispatcherImpl ()
	{
	}

	/**
	 * Add Listener to list.
	 */
	public void addShivaListener ( ShivaListener listener )
	{
		// A second add of the same listener is ignored, so one listener is notified only once per
		// event.
		if (listener != null && !m_listeners.contains ( listener )) m_listeners.add ( listener );
	}

	/**
	 * Remove Listener from list.
	 */
	public void removeShivaListener ( ShivaListener listener )
	{
		m_listeners.remove ( listener );
	}

	/**
	 * Send Event to all Listeners.
	 */
	public void fireShivaEvent ( ShivaEvent event )
	{
		// Notifies every listener except the event source, in the order they were registered.
		Iterator iter;
		ShivaListener listener;

		/**
		 * Events for myself should be ignored!
		 */
		List notifyList = new LinkedList ( m_listeners );

		// the source of the event is not notified
		notifyList.remove ( event.getSource () );

		for (iter = notifyList.iterator (); iter.hasNext ();)
		{
			listener = (ShivaListener) iter.next ();

			if (listener != null) listener.shivaNotify ( event );
		}
	}
}
