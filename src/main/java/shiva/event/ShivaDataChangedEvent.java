package shiva.event;

/**
 * Signals that data of the Volume
 * has been changed.
 */
public class ShivaDataChangedEvent extends ShivaEvent
{
	/**
	 * Listeners match on this name through getMessageType.
	 */
	public	static final String			EVENT_NAME = "dataChangedEvent";

	public ShivaDataChangedEvent ( Object talker, Object src )
	{
		// The changed object travels as the data.
		super ( talker, EVENT_NAME, src );
	}
}
