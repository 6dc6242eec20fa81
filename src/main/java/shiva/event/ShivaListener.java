/*
 * Callback for events fired by a dispatcher, except events it sourced itself.
 */
package shiva.event;

public interface ShivaListener
{
	/**
	 * Receive Event.
	 */
	void shivaNotify ( ShivaEvent event );
}
