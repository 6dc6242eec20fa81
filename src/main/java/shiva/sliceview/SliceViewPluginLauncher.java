package shiva.sliceview;

import java.beans.PropertyChangeListener;

import shiva.event.ShivaDispatcher;
import shiva.volume.CompositeSource;

/**
 * Creates views. ViewUtils tells the old and the new launcher through a "currentView" property
 * change when the current launcher changes.
 */
public interface SliceViewPluginLauncher extends PropertyChangeListener
{
	public SliceViewPlugin createView(CompositeSource src, EditModeManager modeManager,
									  ShivaDispatcher dispatcher, double[] center);
}
