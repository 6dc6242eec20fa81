package shiva.event;

import shiva.volume.CompositeSource;

/**
 * Dispatched, when layer or layer order in a composite
 * has changed.
 */
public class ShivaLayerEvent extends ShivaEvent
{
	/**
	 * Listeners match on this name through getMessageType.
	 */
	public static final String	EVENT_NAME	= "layerEvent";

	/**
	 * constructs layer event
	 * 
	 * @param src
	 *            composite source which owns the layers
	 */
	public ShivaLayerEvent ( CompositeSource src )
	{
		// Carries no data. The composite is the source, so it is not notified of its own layer
		// change.
		super ( src, EVENT_NAME, null );
	}
}
