/*
 * Preference tab whose layout comes entirely from a CookSwing XML resource; loading does nothing
 * and applying always reports success, so this tab never keeps the preference dialog from closing
 * on OK.
 */
package shiva.plugins.preference;

import cookxml.cookswing.CookSwing;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class DockingPreferenceGUI extends JPanel implements PreferenceGUI
{
	private static String XML_RC        = "shiva/plugins/preference/dockingpreferencegui.xml";

	/**
	 * Built once, when the class loads; PreferenceManager reaches this shared panel through the
	 * static getInstance.
	 */
	private static final PreferenceGUI s_instance = new DockingPreferenceGUI();

	public static PreferenceGUI getInstance()
	{   return s_instance;   }
	
	// ****** GUI
	private JToggleButton gui_saveButton;

	public DockingPreferenceGUI()
	{
		new CookSwing(this).xmlDecode(XML_RC);
	}

	public void loadPreference()
	{
	}

	public boolean applyPreference()
	{
		return true;
	}
}
