/*
 * Action command whose handler opens the preference dialog built by the single shared
 * PreferenceManager instance.
 */
package shiva.plugins.preference;

import java.awt.event.ActionEvent;

import shiva.core.ActionCommand;

public class CommandShowPreference extends ActionCommand
{
	public void actionPerformed(ActionEvent e)
	{
		PreferenceManager.getInstance().showPreferenceDialog();
	}
}
