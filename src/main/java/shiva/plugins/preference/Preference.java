/*
 * Contract for objects that read and write their own settings through the PreferenceManager.
 */
package shiva.plugins.preference;

public interface Preference
{
	public void loadPreference(PreferenceManager preferences);
	public void savePreference(PreferenceManager preferences);
}
