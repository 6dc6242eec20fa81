/*
 * Plugin and preference tab for slice-view defaults: a combo box of view creators, a radio group
 * for the default view plane, and three startup check boxes. start decodes a config whose view
 * entries fill the combo box of the shared singleton panel, then makes the stored default view
 * creator the current one. loadPreference copies the defaults from ViewDim, ViewUtils, SliceView
 * and ObliqueView into the controls, and applyPreference writes them back.
 */
package shiva.plugins.preference;

import cookxml.core.CookXml;
import cookxml.core.DecodeEngine;
import cookxml.core.TagLibrary;
import cookxml.core.adder.DefaultAdder;
import cookxml.core.creator.Creator;
import cookxml.core.creator.DefaultCreator;
import cookxml.core.setter.DefaultSetter;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import shiva.interfaces.ShivaPlugin;
import shiva.plugins.sliceviews.ObliqueView;
import shiva.sliceview.SliceView;
import shiva.sliceview.SliceViewPluginLauncher;
import shiva.sliceview.ViewDim;
import shiva.util.ViewUtils;

public class ViewPreferenceGUI extends JPanel implements
	ShivaPlugin, PreferenceGUI
{
	//*********** plugin tags
	// Optional plugin description
	public static final String PLUGIN_DESCRIPTION   = "View Creator Name Loader";

	/**
	 * Labels indexed by plane value: button i carries DIM_STR[i] and stands for ViewDim value i.
	 */
	public static final String [] DIM_STR = new String [] {"yz", "xz", "xy", "oblique plane" };

	private static final PreferenceGUI s_instance = new ViewPreferenceGUI();

	public static PreferenceGUI getInstance() { return s_instance; }

	//******* CookXML TAGS
	private static TagLibrary s_tagLib = new TagLibrary();

	static { setupPluginTags(s_tagLib); }

	private static void setupPluginTags(TagLibrary tagLibrary)
	{
		// views resolves to the singleton panel, so entries decoded here appear in the same combo
		// box that the dialog shows.
		tagLibrary.setCreator("views",  new PreferenceGUICreator());
		tagLibrary.setCreator("view",   DefaultCreator.getCreator(ViewHelper.class, true));

		tagLibrary.setAdder("views", DefaultAdder.getInstance());

		tagLibrary.setSetter(null, null, DefaultSetter.getInstance());
	}

	private static class PreferenceGUICreator implements Creator
	{
		public Object create(String parentTag, Element elm,
							 Object parentObj, String value,
							 DecodeEngine decodeEngine)
		{   return ViewPreferenceGUI.getInstance(); }

		public Object editFinished(String parentTag, Element elm,
								   Object parentObj, Object obj,
								   DecodeEngine decodeEngine)
		{   return obj; }
	}

	/* View Names */

	public static class ViewHelper
	{
		public String name;
		public String entry;
	}

	public static void start(String configFile)
	{
		try
		{
			CookXml cookXml = new CookXml(
				DocumentBuilderFactory.newInstance().newDocumentBuilder(),
				s_tagLib, null);

			// Decode errors are printed, and start still goes on to the creator lookup.
			cookXml.xmlDecode(configFile);
		}
		catch (Exception ex) { ex.printStackTrace(); }

		SliceViewPluginLauncher creator =
			ViewUtils.getViewCreator(ViewUtils.getDefaultViewCreator());

		// If the lookup gives null, the current creator is left unchanged.
		if (creator != null) ViewUtils.setCurrentViewCreator(creator);
	}

	/**
	 * Combo box item that is shown by its name and matched by its key.
	 */
	public static class ViewEntry
	{
		public final String name;
		public final String key;

		public ViewEntry(String key, String name)
		{
			this.name = name;
			this.key  = key;
		}

		public String toString()
		{   return name;   }

		/**
		 * Equal to a String holding its key, e.g. an entry with key k equals "k", which
		 * loadPreference relies on; two separate ViewEntry objects are never equal.
		 */
		public boolean equals(Object other)
		{
			if (other == this) return true;
			if (other instanceof String) return key.equals(other);
			return false;
		}
	}

	private JRadioButton [] m_planes;
	private JCheckBox   m_showBox;
	private JCheckBox   m_showCross;
	private JCheckBox   m_dragUpdate;
	private JComboBox   m_viewList;

	public ViewPreferenceGUI()
	{
		// Builds its controls in code rather than from XML; the titled sections stack vertically.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		JPanel panel, subPanel;

		panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder("Default Slice Viewer"));
		m_viewList = new JComboBox();
		panel.add(m_viewList, BorderLayout.CENTER);
		add(panel);

		panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder("Default View Plane"));
		m_planes = new JRadioButton[4];
		ButtonGroup bg = new ButtonGroup();
		// indices into DIM_STR: xy, yz, xz, oblique
		addDimButton(panel, bg, 2);
		addDimButton(panel, bg, 0);
		addDimButton(panel, bg, 1);
		addDimButton(panel, bg, 3);
		add(panel);

		panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder("Startup Options"));

		subPanel = new JPanel();
		subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.PAGE_AXIS));
		m_showCross  = new JCheckBox("show crosshair");
		m_dragUpdate = new JCheckBox("drag update");
		m_showBox   = new JCheckBox("show bounding box");

		subPanel.add(m_showCross);
		subPanel.add(m_dragUpdate);
		subPanel.add(m_showBox);
		panel.add(subPanel);
		add(panel);
	}

	private void addDimButton(JPanel panel, ButtonGroup bg, int dim)
	{
		JRadioButton button;
		button = new JRadioButton(DIM_STR[dim]);
		bg.add(button);
		panel.add(button);
		// Stored at its plane index rather than in the order it was added, so the display order
		// xy, yz, xz, oblique does not affect lookups.
		m_planes[dim] = button;
	}

	public void loadPreference()
	{
		// The stored plane value must be 0 to 3, or the array access throws.
		m_planes[ViewDim.getDefaultViewDim()].setSelected(true);

		String defaultView = ViewUtils.getDefaultViewCreator();
		Object item;

		int size = m_viewList.getItemCount();
		// The selection is cleared first so that a default with no matching entry leaves nothing
		// selected.
		m_viewList.setSelectedItem(null);

		for (int i=0; i < size; i++)
		{
			item = m_viewList.getItemAt(i);

			// This calls ViewEntry.equals, which compares the entry's key with the stored String;
			// the reversed call would compare a String with a ViewEntry and never match.
			if (item != null && item.equals(defaultView))
			{
				m_viewList.setSelectedIndex(i);
				break;
			}
		}

		m_dragUpdate.setSelected(SliceView.getDefaultDragUpdate());
		m_showCross.setSelected(SliceView.getDefaultShowCross());
		m_showBox.setSelected(ObliqueView.getDefaultShowBox());
	}

	public boolean applyPreference()
	{
		// The group allows one selected button at most; its index becomes the default plane, and
		// with none selected the default is unchanged.
		for (int i=0; i < 4; i++)
			if (m_planes[i].isSelected())
			{
				ViewDim.setDefaultViewDim(i);
				break;
			}

		// Every item comes from addViewEntry; with nothing selected this is null and the default
		// creator stays unchanged.
		ViewEntry entry = (ViewEntry) m_viewList.getSelectedItem();
		if (entry != null) ViewUtils.setDefaultViewCreator(entry.key);

		SliceView.setDefaultDragUpdate(m_dragUpdate.isSelected());
		SliceView.setDefaultShowCross(m_showCross.isSelected());
		ObliqueView.setDefaultShowBox(m_showBox.isSelected());

		return true;
	}

	public void addViewEntry(String key, String name)
	{
		ViewEntry entry = new ViewEntry(key, name);
		// No duplicate check is made, so the same key added twice is listed twice.
		m_viewList.addItem(entry);
	}

	public void add(ViewHelper helper)
	{
		// The XML name becomes the entry's key and entry becomes its label, e.g. name a with entry
		// Alpha shows Alpha and stores a; a tag missing either attribute is ignored.
		if (helper.name != null && helper.entry != null)
			addViewEntry(helper.name, helper.entry);
	}
}
