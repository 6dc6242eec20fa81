package shiva.event;

import shiva.volume.CompositeSource;

/**
 * Signals that the center of the camera of
 * a sourceview has changed.
 */
public class ShivaCenterChangedEvent extends ShivaEvent
{
	/**
	 * Listeners match on this name through getMessageType.
	 */
	public	static final String			EVENT_NAME = "centerChangedEvent";

	private final CompositeSource		m_src;

	public ShivaCenterChangedEvent ( Object talker, CompositeSource src,
						double[] center )
	{
		// The center array is the event data, so getCenter returns the caller's array itself.
		super ( talker, EVENT_NAME, center );
		m_src = src;
	}

	public CompositeSource getCompositeSource ()
	{
		return m_src;
	}

	/**
	 * The 3D position of the camera in the volume
	 */
	public double[] getCenter ()
	{
		// Throws ClassCastException if setData has replaced the data with something other than a
		// double[].
		return (double[]) getData ();
	}
}
