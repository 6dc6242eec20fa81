package shiva.event;

/**
 * Contract for broadcasting ShivaEvents to registered ShivaListeners.
 */
public interface ShivaDispatcher
{
	/**
	 * Add Listener to list.
	 */
	void addShivaListener ( ShivaListener listener );

	/**
	 * Remove Listener from list.
	 */
	void removeShivaListener ( ShivaListener listener );

	/**
	 * Send Event to all Listeners.
	 */
	void fireShivaEvent ( ShivaEvent event );
}
