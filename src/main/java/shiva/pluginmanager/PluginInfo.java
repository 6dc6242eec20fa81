/*
 * Plugin details held as properties of a Document under fixed keys: a name, a Comparable version
 * and a list of StartInfo entries. addStartInfo() trims the class name, skips null, blank or
 * duplicate entries and creates the list on first use, so getStartInfo() returns null until a
 * valid entry is added.
 */
package shiva.pluginmanager;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;

import shiva.io.Document;

/**
 * Contains details to load a plugin.
 */
public class PluginInfo extends Document {
	public static final String PLUGIN_NAME = "pluginName";
	public static final String PLUGIN_VERSION = "version";
	public static final String PLUGIN_START_INFO = "pluginStartInfo";

	public PluginInfo(Map properties) {
		super(properties);
	}

	public void setPluginName(String name) {
		setProperty(PLUGIN_NAME, name);
	}

	public String getPluginName() {
		return (String)getProperty(PLUGIN_NAME);
	}

	/**
	 * ExternalPluginManager calls compareTo between two such versions, so the stored values must
	 * be comparable with each other.
	 */
	public Comparable getVersion() {
		return (Comparable)getProperty(PLUGIN_VERSION);
	}

	public void setVersion(Comparable version) {
		setProperty(PLUGIN_VERSION, version);
	}

	public void addStartInfo(StartInfo startInfo) {
		if (startInfo==null) {
			return;
		}
		String className = startInfo.Class;
		if (className==null) {
			return;
		}
		className = className.trim();
		if (className.length()==0) {
			return;
		}
		// The trimmed name is written back into the caller's object, so " a.B " becomes "a.B"
		// before the duplicate check.
		startInfo.Class = className;

		Collection list = (Collection)getProperty(PLUGIN_START_INFO);
		if (list==null) {
			list = new LinkedList();
			setProperty(PLUGIN_START_INFO, list);
		}

		// contains() relies on StartInfo's equals to detect duplicates.
		if (!list.contains(startInfo)) {
			list.add(startInfo);
		}
	}

	public Collection getStartInfo() {
		return (Collection)getProperty(PLUGIN_START_INFO);
	}

	@Override
	public String toString() {
		return getProperties().toString();
	}

}
