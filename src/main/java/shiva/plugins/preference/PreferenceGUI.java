/*
 * Panel contract: loadPreference fills the controls from the current defaults; applyPreference
 * stores them, and false keeps the dialog open.
 */
package shiva.plugins.preference;

public interface PreferenceGUI
{
	public void loadPreference();
	public boolean applyPreference();
}
