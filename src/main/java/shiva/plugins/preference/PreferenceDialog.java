/*
 * Tabbed dialog, owned by the main window, that hosts PreferenceGUI panels. doShow has each tab
 * reload its values before display, and the OK action runs applyPreference on every tab and closes
 * only if all of them succeed. Tabs must be added through addPreferenceGUI before doShow, since
 * doShow only reaches components already in the tabbed pane.
 */
package shiva.plugins.preference;

import cookxml.cookswing.CookSwing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

import shiva.core.Main;

public class PreferenceDialog extends JDialog
{
	private static final String XML_RC = "shiva/plugins/preference/preferencedialog.xml";
	private final PreferenceManager m_manager;

	// ******* GUI Components
	private JTabbedPane gui_tabbedPane;

	public PreferenceDialog(PreferenceManager manager)
	{
		super(Main.gui);

		m_manager    = manager;

		new CookSwing(this).xmlDecode(XML_RC);
	}

	private ActionListener gui_okAction = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			// A tab returning false keeps the dialog open; tabs checked before it have already
			// applied their values.
			if (doApply()) dispose();			
		}
	};

	private ActionListener gui_cancelAction = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{   
			dispose();
		}
	};

	public boolean doApply()
	{
		// Stops at the first tab that fails, so the tabs after it are not applied.
		Component [] comps  = gui_tabbedPane.getComponents();

		for (int i=0; i < comps.length; i++)
			if (comps[i] != null && comps[i] instanceof PreferenceGUI)
				if (! ((PreferenceGUI) comps[i]).applyPreference())
					return false;

		return true;
	}

	public void addPreferenceGUI(String title, PreferenceGUI gui)
	{   gui_tabbedPane.add(title, (Component) gui);   }

	public void doShow()
	{
		Component [] comps  = gui_tabbedPane.getComponents();

		// Tabs are refreshed first so that reopening shows the current defaults rather than edits
		// left from a cancelled session, since the panels are shared objects.
		for (int i=0; i < comps.length; i++)
			if (comps[i] != null && comps[i] instanceof PreferenceGUI)
					((PreferenceGUI) comps[i]).loadPreference();

		pack();
		setLocationRelativeTo(getParent());
		setVisible(true);
	}
}
