package shiva.event;

import shiva.volume.CompositeSource;

/**
 * Signals that the dimensions of all volumes inside a composite
 * have changed. This can be in an initialization because a volume
 * has been added.
 */
public class ShivaDimensionChangedEvent extends ShivaEvent
{
	/**
	 * Listeners match on this name through getMessageType.
	 */
	public	static final String			EVENT_NAME = "dimensionChangedEvent";

	/**
	 * creates a dimension changed event. The source is
	 * the composite where dimension changed is issued.
	 *
	 * @param	 src composite source
	 */
	public ShivaDimensionChangedEvent ( CompositeSource src )
	{
		// The composite is both source and data, so the dispatcher skips the composite itself if
		// it is registered as a listener.
		super ( src, EVENT_NAME, src );
	}

	/**
	 * returns the source as Composite.
	 */
	public CompositeSource getCompositeSource ()
	{
		// Throws ClassCastException if setData has replaced the data with a non-composite.
		return (CompositeSource) getData ();
	}
}
