package shiva.event;

/**
 * Adjusts the size of the paint cursor (used for lasso and paint tool)
 */
public class ShivaPaintCursorEvent extends ShivaEvent
{
	/**
	 * Listeners match on this name through getMessageType.
	 */
	public static final String EVENT_NAME = "paintCursorEvent";

	public ShivaPaintCursorEvent ( Object source, double [] cursorSize )
	{
		// The size array is stored as the data without copying.
		super ( source, EVENT_NAME, cursorSize );
	}

	public double [] getCursorSize ()
	{
		return (double []) getData ();
	}
}
