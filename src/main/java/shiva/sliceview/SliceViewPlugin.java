package shiva.sliceview;

import java.util.Map;

import shiva.event.ShivaDispatcher;
import shiva.volume.CompositeSource;

/**
 * A view of a composite source. Implementations are Components, so the workspace can place them.
 */
public interface SliceViewPlugin
{
	public CompositeSource getSource();

	/**
	 * The 4-element world position the view is centred on (x, y, z, channel).
	 */
	public double[] getViewCenter();

	public ShivaDispatcher getShivaDispatcher();

	/**
	 * Copies this view's properties into out, so a replacing view can take them over.
	 */
	public void getProperties(Map out);

	public void setProperties(Map in);

	/**
	 * A null value removes the key.
	 */
	public void setProperty(String key, Object value);

	/**
	 * Disposes the view and stops it listening to its source and dispatcher.
	 */
	public void closeWindow();

	public void zoomIn();
	public void zoomOut();
	public void zoomReset();
}
