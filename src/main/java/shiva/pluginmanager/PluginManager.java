package shiva.pluginmanager;

import cookxml.core.CookXml;
import cookxml.core.TagLibrary;
import cookxml.core.adder.DefaultAdder;
import cookxml.core.creator.DefaultCreator;
import cookxml.core.setter.DefaultSetter;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Starts the plugins named in the startup file and keeps the record of loaded external plugins.
 * The file's root "plugins" holds "plugin" elements (attributes class and config); each plugin is
 * started as soon as its element is decoded, so plugins that add tags to this library, such as
 * the "workspace" tag, act on the elements that follow them.
 */
public final class PluginManager {
	/**
	 * Built when the class loads, so other classes can add tags before start runs.
	 */
	private static final TagLibrary s_tagLib = new TagLibrary();
	static {
		s_tagLib.setCreator("plugins", DefaultCreator.getCreator(PluginManager.class));
		s_tagLib.setCreator("plugin", DefaultCreator.getCreator(StartInfo.class));
		s_tagLib.setAdder(null, DefaultAdder.getInstance());
		s_tagLib.setSetter(null, null, DefaultSetter.getInstance());
	}

	private static final Hashtable s_loadedPlugins = new Hashtable();

	public static TagLibrary getTagLibrary() {
		return s_tagLib;
	}

	/**
	 * Decodes the startup resource, a class path resource, starting its plugins in order.
	 */
	public static void start(String startupResource)
		throws ParserConfigurationException
	{
		CookXml cookXml = new CookXml(
			DocumentBuilderFactory.newInstance().newDocumentBuilder(),
			s_tagLib,
			null
		);
		cookXml.xmlDecode(startupResource);
	}

	/**
	 * Called for each decoded plugin element.
	 */
	public void add(StartInfo startInfo) {
		installPlugin(PluginManager.class.getClassLoader(), null, startInfo.Class, startInfo.config);
	}

	/**
	 * Loads the class and calls its static start(String) with the config, or start() when there
	 * is none. Any failure, errors included, is printed and gives false. Does not mark anything
	 * loaded.
	 */
	public static boolean installPlugin(ClassLoader loader, PluginInfo info, String className, String config) {
		try {
			Class cls = Class.forName(className, true, loader);
			String description = "";
			try {
				description = " (" + cls.getField("PLUGIN_DESCRIPTION").get(null) + ")";
			} catch (Exception ex) {
				// the description is optional
			}
			System.out.println("Starting plugin " + className + description);
			if (config == null) {
				cls.getMethod("start").invoke(null);
			} else {
				cls.getMethod("start", String.class).invoke(null, config);
			}
			return true;
		} catch (Throwable t) {
			if (t instanceof InvocationTargetException) {
				t = t.getCause();
			}
			System.err.println("Unable to start plugin " + className + ": " + t);
			t.printStackTrace();
			return false;
		}
	}

	/**
	 * @return the info of a loaded external plugin, or null
	 */
	public static PluginInfo getPluginInfo(String pluginName) {
		return (PluginInfo)s_loadedPlugins.get(pluginName);
	}

	public static boolean isPluginLoaded(String pluginName) {
		return s_loadedPlugins.containsKey(pluginName);
	}

	public static void setPluginLoaded(String pluginName, PluginInfo info) {
		s_loadedPlugins.put(pluginName, info);
	}
}
