package shiva.event;

/**
 * signals that the img on display is being dragged and it should be
 * displayed quickly and without high quality
 */
public class ShivaDragUpdateEvent extends ShivaEvent
{
	/**
	 * Listeners match on this name through getMessageType.
	 */
	public static final String EVENT_NAME = "dragUpdateEvent";

	public ShivaDragUpdateEvent ( final boolean b )
	{
		// A null source means every registered listener is notified.
		super ( null, EVENT_NAME, b );
	}

	public boolean isDragUpdate ()
	{
		// Unboxes the Boolean data; throws if setData has replaced it.
		return (Boolean) getData ();
	}
}
