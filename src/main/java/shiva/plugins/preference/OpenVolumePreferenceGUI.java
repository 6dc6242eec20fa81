/*
 * Preference tab that mirrors VolumeBuffer's default open-volume option in three toggle buttons.
 * loadPreference selects the button matching the stored option, and applyPreference writes back
 * the option of the first selected button. The buttons exist only after the CookSwing decode in
 * the constructor, so both methods depend on it having run.
 */
package shiva.plugins.preference;

import cookxml.cookswing.CookSwing;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

import shiva.volume.VolumeBuffer;

public class OpenVolumePreferenceGUI extends JPanel implements PreferenceGUI
{
	public static String XML_RC = "shiva/ui/openvolumegui.xml";

	private static final PreferenceGUI s_instance = new OpenVolumePreferenceGUI();

	public static PreferenceGUI getInstance()
	{  return s_instance;  }

	// ****** GUI
	private JToggleButton m_cornerOriginButton;
	private JToggleButton m_centerOriginButton;
	private JToggleButton m_centerAlignButton;

	public OpenVolumePreferenceGUI()
	{
		// The button fields are assigned only through this XML decode; the class never creates
		// them itself.
		new CookSwing(this).xmlDecode(XML_RC);
	}

	public void loadPreference()
	{
		int option = VolumeBuffer.getDefaultOpenVolumeOption();

		if (option == VolumeBuffer.OPTION_CENTER_ORIGIN)
			m_centerOriginButton.setSelected(true);
		else if (option == VolumeBuffer.OPTION_CORNER_ORIGIN)
			m_cornerOriginButton.setSelected(true);

		// An option that matches none of the three constants leaves every button as it was.
		if (option == VolumeBuffer.OPTION_CENTER_ALIGN)
			m_centerAlignButton.setSelected(true);
	}

	public boolean applyPreference()
	{
		// Checked in the order center origin, corner origin, center align; with no button selected
		// the stored default is left unchanged.
		if (m_centerOriginButton.isSelected())
			VolumeBuffer.setDefaultOpenVolumeOption(VolumeBuffer.OPTION_CENTER_ORIGIN);
		else if (m_cornerOriginButton.isSelected())
			VolumeBuffer.setDefaultOpenVolumeOption(VolumeBuffer.OPTION_CORNER_ORIGIN);
		else if (m_centerAlignButton.isSelected())
			VolumeBuffer.setDefaultOpenVolumeOption(VolumeBuffer.OPTION_CENTER_ALIGN);

		return true;
	}
}
