package shiva.event;

/**
 * Contract for broadcasting ShivaEvents to registered ShivaListeners.
 */
public interface ShivaDispatcher
{
	/**
	 * Add Listener to list.
	 */
	void addShivaListener ( ShivaListener list );

	/**
	 * Remove Listener from list.
	 */
	void removeShivaListener ( ShivaListener list );

	/**
	 * Send Event to all Listeners.
	 */
	void fireShivaEvent ( ShivaEvent event );
}
