package shiva.pluginmanager;

import java.net.URL;
import java.util.Collection;
import java.util.LinkedList;

import org.w3c.dom.Element;

/**
 * Reads the details PluginInfoReader stores in a PluginInfo.
 */
public final class PluginInfoUtils {
	static final String BASE_URL = "pluginBaseURL";
	static final String HARD_DEPENDENCIES = "pluginHardDependencies";
	static final String SOFT_DEPENDENCIES = "pluginSoftDependencies";
	static final String CLASS_PATHS = "pluginClassPaths";
	static final String COMMAND_ELM = "pluginCommandElm";
	static final String WORKSPACE_ELM = "pluginWorkSpaceElm";

	private PluginInfoUtils() {
	}

	public static URL getBaseURL(PluginInfo info) {
		return (URL)info.getProperty(BASE_URL);
	}

	/**
	 * Always a new list, so callers may change it; without hardOnly the soft dependencies follow
	 * the hard ones.
	 */
	public static LinkedList getDependencies(PluginInfo info, boolean hardOnly) {
		LinkedList list = new LinkedList();
		addAll(list, info.getProperty(HARD_DEPENDENCIES));
		if (!hardOnly) {
			addAll(list, info.getProperty(SOFT_DEPENDENCIES));
		}
		return list;
	}

	private static void addAll(LinkedList list, Object names) {
		if (names != null) {
			list.addAll((Collection)names);
		}
	}

	/**
	 * Paths relative to the base URL; null when the plugin names none.
	 */
	public static Collection getClassPaths(PluginInfo info) {
		return (Collection)info.getProperty(CLASS_PATHS);
	}

	public static Element getCommandElm(PluginInfo info) {
		return (Element)info.getProperty(COMMAND_ELM);
	}

	public static Collection getWorksSpaceElm(PluginInfo info) {
		return (Collection)info.getProperty(WORKSPACE_ELM);
	}

	/**
	 * Drops the DOM elements once they are decoded.
	 */
	public static void clearDomElm(PluginInfo info) {
		info.setProperty(COMMAND_ELM, null);
		info.setProperty(WORKSPACE_ELM, null);
	}
}
