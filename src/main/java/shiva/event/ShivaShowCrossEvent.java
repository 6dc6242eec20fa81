package shiva.event;

/**
 * signals whether the cross inside a slice view should be rendered
 * or not
 */
public class ShivaShowCrossEvent extends ShivaEvent
{
	/**
	 * Listeners match on this name through getMessageType.
	 */
	public static final String EVENT_NAME = "showCrossEvent";

	public ShivaShowCrossEvent ( final boolean b )
	{
		// A null source means every registered listener is notified.
		super ( null, EVENT_NAME, b );
	}

	public boolean isShowCross ()
	{
		return (Boolean) getData ();
	}
}
