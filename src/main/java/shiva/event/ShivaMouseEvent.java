package shiva.event;

import java.awt.event.MouseEvent;

/**
 * Data from mouse clicks on the source view image.
 * The position holds the x, y and z coordinates, dim holds the
 * dimensions of the source window.
 * The type is one of MOUSE_PRESSED, MOUSE_RELEASED, MOUSE_MOVED
 * or MOUSE_DRAGGED.
 */
public class ShivaMouseEvent extends ShivaEvent
{
	/**
	 * Event message string.
	 */
	public static final String		EVENT_NAME = "mouseEvent";

	/**
	 * Values for eventType: 1 to 4.
	 */
	public static final int			MOUSE_PRESSED	= 1;
	public static final int			MOUSE_RELEASED	= 2;
	public static final int			MOUSE_MOVED	= 3;
	public static final int			MOUSE_DRAGGED	= 4;

	/**
	 * The position and dim arrays are the caller's arrays, stored without copying.
	 */
	public final double[] position;
	public	final int[] dim;
	public final int eventType;
	public final MouseEvent event;

	public ShivaMouseEvent (Object src, int eventType, double [] pos, int[] dim,
							MouseEvent mouseEvent)
	{
		// The data payload stays null; all content is in the public fields.
		super ( src, EVENT_NAME, null );
		this.position = pos;
		this.dim = dim;
		this.eventType = eventType;
		this.event = mouseEvent;
	}
}
