/*
 * Singleton plugin that collects preference panels from a CookXML config and shows them together
 * in a PreferenceDialog. start registers the show command and then decodes the config: the
 * preferences root resolves to the singleton, and each preference child names a class whose static
 * getInstance supplies the panel. Panels are kept in the order they were added, and a fresh dialog
 * receives them on every showPreferenceDialog call.
 */
package shiva.plugins.preference;

import cookxml.core.CookXml;
import cookxml.core.DecodeEngine;
import cookxml.core.TagLibrary;
import cookxml.core.adder.DefaultAdder;
import cookxml.core.creator.Creator;
import cookxml.core.creator.DefaultCreator;
import cookxml.core.setter.DefaultSetter;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import shiva.core.Main;
import shiva.interfaces.ShivaPlugin;

public class PreferenceManager implements ShivaPlugin
{
	//*********** plugin tags
	// Optional plugin description
	public static final String PLUGIN_DESCRIPTION   = "Preferences GUI Manager";

	/**
	 * Empty argument lists for the reflective lookup and call of the no-argument getInstance.
	 */
	public static final Class  [] EMPTY_CLASS_PARAM = new Class [] { };
	public static final Object [] EMPTY_PARAM       = new Object[] {};

	//*********** singleton object
	private static final PreferenceManager s_instance = new PreferenceManager();

	public static PreferenceManager getInstance() { return s_instance; }

	private static TagLibrary s_tagLib = new TagLibrary();
	private String m_title;
	private final LinkedList m_guiList = new LinkedList();

	static { setupPluginTags(s_tagLib); }

	private static void setupPluginTags(TagLibrary tagLibrary)
	{
		// The root tag returns the existing singleton instead of a new object, so the decoded
		// children land in the shared list.
		tagLibrary.setCreator("preferences", new PreferencesCreator());
		tagLibrary.setCreator("preference",  DefaultCreator.getCreator(PreferenceHelper.class, true));

		tagLibrary.setAdder("preferences", DefaultAdder.getInstance());

		tagLibrary.setSetter(null, null, DefaultSetter.getInstance());
	}

	private static class PreferencesCreator implements Creator
	{
		public Object create(String parentTag, Element elm,
							 Object parentObj, String value,
							 DecodeEngine decodeEngine)
		{   return PreferenceManager.getInstance(); }

		public Object editFinished(String parentTag, Element elm,
								   Object parentObj, Object obj,
								   DecodeEngine decodeEngine)
		{   return obj; }
	}

	/**
	 * The command is registered before decoding, so it exists even when the config fails to parse.
	 */
	public static void start(String configFile)
	{
		Main.addCommand("Preference/show", new CommandShowPreference());		

		try
		{
			CookXml cookXml = new CookXml(
				DocumentBuilderFactory.newInstance().newDocumentBuilder(),
				s_tagLib, null);

			cookXml.xmlDecode(configFile);
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

	public static class PreferenceHelper
	{
		public String title;
		public String Class;		
	}

	/**
	 * Pairs a tab title with its panel until the dialog is built.
	 */
	private static class PreferenceStruct
	{
		public final String title;
		public final PreferenceGUI gui;

		public PreferenceStruct(String title, PreferenceGUI gui)
		{
			this.title = title;
			this.gui   = gui;
		}
	}


	private PreferenceManager() { }

	public void setTitle(String title)
	{   m_title   = title;   }

	public void add(PreferenceHelper helper)
	{
		try
		{
			String className = helper.Class;
			String title    = helper.title;
			// The named class needs a public static no-argument getInstance that returns a
			// PreferenceGUI; a missing class or method, or another return type, is printed by the
			// catch and no tab is added.
			Class guiClass   = Class.forName(className);

			if (guiClass == null) return;

			Method creator = guiClass.getMethod("getInstance", EMPTY_CLASS_PARAM);
			PreferenceGUI gui = (PreferenceGUI) creator.invoke(null, EMPTY_PARAM);

			// A null panel is skipped, so no empty tab is created.
			if (gui == null) return;

			addPreferencdGUI(title, gui);
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

	/**
	 * Entries are appended, so tab order follows the order of the calls.
	 */
	public void addPreferencdGUI(String title, PreferenceGUI gui)
	{   m_guiList.add(new PreferenceStruct(title, gui));   }

	public void showPreferenceDialog()
	{
		// A new dialog is built on each call, but the panels are the same objects every time;
		// adding them to the new tabbed pane moves them out of the earlier dialog.
		PreferenceDialog dialog = new PreferenceDialog(this);

		Iterator iter = m_guiList.iterator();

		while (iter.hasNext())
		{
			PreferenceStruct entry = (PreferenceStruct) iter.next();
			dialog.addPreferenceGUI(entry.title, entry.gui);
		}

		// Without a title from the config, the dialog keeps its own title.
		if (m_title != null) dialog.setTitle(m_title);

		dialog.doShow();
	}

}
