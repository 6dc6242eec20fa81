package shiva.plugins.sliceviews;

import java.util.prefs.Preferences;

/**
 * The view of an oblique plane. Only its persisted start-up option, whether the bounding box is
 * shown, is held here.
 */
public class ObliqueView
{
	private static final String PREF_NODE = "obliqueView";
	private static final String PREF_SHOW_BOX = "showBox";

	public static boolean getDefaultShowBox()
	{
		try { return Preferences.userNodeForPackage(ObliqueView.class).node(PREF_NODE).getBoolean(PREF_SHOW_BOX, true); }
		catch (Exception ex) { return true; }
	}

	public static void setDefaultShowBox(boolean b)
	{
		try { Preferences.userNodeForPackage(ObliqueView.class).node(PREF_NODE).putBoolean(PREF_SHOW_BOX, b); }
		catch (Exception ex) { }
	}
}
