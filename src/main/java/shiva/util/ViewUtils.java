package shiva.util;

import java.beans.PropertyChangeEvent;
import java.util.prefs.Preferences;

import shiva.core.Main;
import shiva.editworkspace.commands.SliceViewCreator;
import shiva.event.ShivaDispatcher;
import shiva.sliceview.EditModeManager;
import shiva.sliceview.SliceViewPlugin;
import shiva.sliceview.SliceViewPluginLauncher;
import shiva.volume.CompositeSource;

/**
 * The current view creator, and the view creators by key. A key is the name of the command the
 * creator is registered as, e.g. "editWorkSpace/View/sliceView".
 */
public final class ViewUtils
{
	private static final String PREF_NODE = "views";
	private static final String PREF_CREATOR = "defaultCreator";

	private static SliceViewPluginLauncher s_current;

	private ViewUtils() {}

	/**
	 * Creates a view with the current creator, or with the slice view creator if none was chosen.
	 */
	public static SliceViewPlugin createView(CompositeSource src, EditModeManager modeManager,
											 ShivaDispatcher dispatcher, double[] center)
	{
		SliceViewPluginLauncher creator = s_current;
		if (creator == null) creator = SliceViewCreator.getInstance();
		return creator.createView(src, modeManager, dispatcher, center);
	}

	/**
	 * The old and the new creator get a "currentView" property change, so their toggles follow.
	 */
	public static void setCurrentViewCreator(SliceViewPluginLauncher creator)
	{
		SliceViewPluginLauncher old = s_current;
		s_current = creator;
		if (old == creator) return;
		PropertyChangeEvent e = new PropertyChangeEvent(ViewUtils.class, "currentView", old, creator);
		if (old != null) old.propertyChange(e);
		if (creator != null) creator.propertyChange(e);
	}

	/**
	 * Null when no creator is registered under the key.
	 */
	public static SliceViewPluginLauncher getViewCreator(String key)
	{
		Object creator = (key == null) ? null : Main.getCommand(key);
		return (creator instanceof SliceViewPluginLauncher) ? (SliceViewPluginLauncher) creator : null;
	}

	/**
	 * The persisted key of the start-up creator, or null.
	 */
	public static String getDefaultViewCreator()
	{
		try {
			return Preferences.userNodeForPackage(ViewUtils.class).node(PREF_NODE).get(PREF_CREATOR, null);
		} catch (Exception ex) {
			return null;
		}
	}

	public static void setDefaultViewCreator(String key)
	{
		try {
			Preferences.userNodeForPackage(ViewUtils.class).node(PREF_NODE).put(PREF_CREATOR, key);
		} catch (Exception ex) { }
	}
}
