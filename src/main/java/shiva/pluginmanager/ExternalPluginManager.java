/*
 * Finds plugins under a directory and installs them in dependency order. scan() reads plugin.xml
 * from each subdirectory, or from inside each other file opened as a jar. It keeps plugins that
 * are not yet loaded or are newer than the loaded version, orders them with determineLoadOrder()
 * and installs each with installPlugin(). Installing checks hard dependencies against
 * PluginManager, builds a class loader from the declared class paths, runs the start classes,
 * decodes command and workspace elements and finally marks the plugin loaded. Load state lives in
 * PluginManager, so a plugin installed earlier in the order satisfies the checks of later ones.
 */
package shiva.pluginmanager;

import cookxml.core.util.DocumentElement;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import shiva.workspace.WorkSpaceLoader;

public class ExternalPluginManager {
	public static final String TOC_NAME = "plugin.xml";

	private File	m_pluginDir;

	// -- constructor --

	public ExternalPluginManager(String pluginDir)
		throws IOException
	{
		// The path is stored as given; only scan() checks that it is a directory.
		m_pluginDir = new File(pluginDir);
	}

	// -- public --

	public void scan() {
		if (! m_pluginDir.isDirectory()) {
			System.out.println("== External plugin directory (" + m_pluginDir.getAbsolutePath() + ") does not exist.");
			return;
		}

		System.out.println("== Scanning external plugins in (" + m_pluginDir.getAbsolutePath() + ") to load:");

		HashMap toLoadMap = new HashMap();

		File[] files = m_pluginDir.listFiles();
		// listFiles returns null on an I/O error, which is treated here as an empty directory.
		if (files == null) {
			files = new File[0];
		}
		for (int i=0; i<files.length; i++) {
			try {
				if (files[i].isDirectory()) {
					registerDirectory(toLoadMap, files[i]);
				} else {
					registerFile(toLoadMap, files[i]);
				}
			} catch (Exception ex) {
				// An entry whose plugin.xml cannot be read is logged and skipped; the other
				// entries still register.
				System.out.println("Invalid plugin file/directory: " + files[i]);
				continue;
			}
		}
		if (toLoadMap.size() > 0) {
			System.out.println("Determining Plugin Load Order...");
			Collection order = determineLoadOrder(toLoadMap);
			System.out.println("Loading external plugins...");
			doLoadPlugins(order);
		} else {
			System.out.println("No new plugins found.");
		}
		System.out.println("== Finished loading external plugins.");
	}

	public File getPluginDirectory() {
		return m_pluginDir;
	}

	// -- privates --

	private static void registerFile(HashMap toLoadMap, File file)
		throws IOException
	{
		// The "jar:file:...!/" form makes plugin.xml resolve against the root inside the archive.
		URL baseURL = new URL("jar:file:" + file.getAbsolutePath() + "!/");
		URL url = new URL(baseURL, ExternalPluginManager.TOC_NAME);
		PluginInfo info = PluginInfoReader.getReader().open(baseURL, url, new Hashtable());
		registerPlugin(toLoadMap, info.getPluginName(), info);
	}

	private static void registerDirectory(HashMap toLoadMap, File directory)
		throws IOException
	{
		// The trailing slash makes resolution land inside the directory: base "file:/p/dir/" plus
		// "plugin.xml" gives "file:/p/dir/plugin.xml", whereas without it the name would replace
		// "dir".
		URL baseURL = new URL("file:" + directory.getAbsolutePath() + "/");
		URL url = new URL(baseURL, ExternalPluginManager.TOC_NAME);
		PluginInfo info = PluginInfoReader.getReader().open(baseURL, url, new Hashtable());
		registerPlugin(toLoadMap, info.getPluginName(), info);
	}

	private static void registerPlugin(HashMap toLoadMap, String name, PluginInfo info) {
		PluginInfo oldInfo = PluginManager.getPluginInfo(name);
		// An equal or older version than the loaded one is ignored. Two entries with the same name
		// in one scan are not compared with each other: the later one in listing order overwrites
		// the earlier one.
		if (oldInfo == null || info.getVersion().compareTo(oldInfo.getVersion()) > 0) {
			System.out.println("Found plugin: " + name + " - " + info.getVersion() + " ( " + PluginInfoUtils.getBaseURL(info) + " )");
			toLoadMap.put(name, info);
		}
	}

	public static boolean installPlugin(PluginInfo info) {
		// Only hard dependencies are required here; a single unloaded one aborts the install
		// before any class is loaded.
		Collection dependencies = PluginInfoUtils.getDependencies(info, true);
		if (dependencies!=null) {
			Iterator iter = dependencies.iterator();
			while (iter.hasNext()) {
				String dependency = (String)iter.next();
				if (!PluginManager.isPluginLoaded(dependency)) {
					dependencyError(info.getPluginName(), dependency);
					return false;
				}
			}
		}

		boolean hasError = false;

		try {
			Collection paths = PluginInfoUtils.getClassPaths(info);
			// With no class paths, the plugin's classes come from PluginManager's own loader.
			ClassLoader loader = PluginManager.class.getClassLoader();
			if (paths!=null) {
				URL[] urlPaths = new URL[paths.size()];
				URL baseURL = PluginInfoUtils.getBaseURL(info);

				int i = 0;
				for (Iterator iter=paths.iterator() ; iter.hasNext() ; i++) {
					// Each path resolves against the plugin's base URL, so "lib/a.jar" under
					// "file:/p/dir/" becomes "file:/p/dir/lib/a.jar".
					urlPaths[i] = new URL(baseURL, (String)iter.next());
					System.out.println("url path: " + urlPaths[i]);
				}
				// This constructor gives the new loader the system class loader as its parent.
				loader = new URLClassLoader(urlPaths);
			}

			// A plugin may declare no start class, only commands or workspaces.
			Collection startInfos = info.getStartInfo();
			Iterator iter = startInfos == null ? new LinkedList().iterator() : startInfos.iterator();
			while (iter.hasNext()) {
				StartInfo startInfo = (StartInfo)iter.next();
				// A failed start class is logged and the remaining ones still run, but the plugin
				// is then not marked loaded.
				boolean installed = PluginManager.installPlugin(loader, info, startInfo.Class, startInfo.config);
				if (!installed) {
					System.err.println("Unable to install " + startInfo.Class);
					hasError = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			hasError = true;
		}

		if (hasError) {
			return false;
		}

		// Gives DocumentElement a document to pair with each element; if creation fails it stays
		// null.
		Document dummyDoc = null;
		try {
			dummyDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception ex) {}

		Element elm = PluginInfoUtils.getCommandElm(info);
		if (elm != null) {
			try {
				DocumentElement docElm = new DocumentElement(dummyDoc, elm);
				// Decode errors in commands or workspaces are printed and do not stop the
				// installation.
				CommandLoader.read(docElm);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		Collection list = PluginInfoUtils.getWorksSpaceElm(info);
		if (list != null) {
			for (Iterator iter = list.iterator(); iter.hasNext(); ) {
				elm = (Element)iter.next();
				try {
					DocumentElement docElm = new DocumentElement(dummyDoc, elm);
					WorkSpaceLoader.decode(docElm);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// Called only after both command and workspace decoding have read the plugin's elements.
		PluginInfoUtils.clearDomElm(info);
		// This is done last, so dependents ordered later pass their hard-dependency check only if
		// this plugin fully installed.
		PluginManager.setPluginLoaded(info.getPluginName(), info);
		return true;
	}

	/*
	 * Returns a collection of PluginInfo objects
	 */
	private static Collection determineLoadOrder(HashMap toLoadMap) {
		// setup the data structs
		HashMap newToLoadMap = new HashMap();
		// Orders the plugins in rounds: with A having no dependencies, B depending on A and C
		// depending on B, round zero takes A, the next round B, then C, giving A, B, C. Plugins
		// with no dependencies come first, in map iteration order.
		LinkedList orderList = new LinkedList();
		LinkedList changeList = new LinkedList();
		{
			Iterator iter = toLoadMap.values().iterator();
			while (iter.hasNext()) {
				PluginInfo info = (PluginInfo)iter.next();
				Collection list = PluginInfoUtils.getDependencies(info, false);
				if (list != null && list.size()!=0) {
					// check to make sure all the hard deps have been loaded
					// if one of them hasn't been loaded then this plugin
					// cannot be loaded.
					LinkedList newList = new LinkedList();

					Collection hardList = PluginInfoUtils.getDependencies(info, true);
					boolean canLoad = true;
					for (Iterator iter2=list.iterator() ; iter2.hasNext() ; ) {
						String dep = (String)iter2.next();
						// Already loaded dependencies are dropped, dependencies found in this scan
						// are kept for ordering, a missing soft dependency is ignored and a
						// missing hard dependency drops the plugin entirely.
						if (PluginManager.isPluginLoaded(dep)) {
							continue;
						} else if (toLoadMap.get(dep) != null) {
							newList.add(dep);
						} else if (hardList.contains(dep)) {
							canLoad = false;
							dependencyError(info.getPluginName(), dep);
							break;
						}
					}
					if (!canLoad) {
						continue;
					}
					newToLoadMap.put(info.getPluginName(), newList);
				} else {
					orderList.add(info);
					changeList.add(info.getPluginName());
				}
			}
		}

		// go through the new one, and take out one that are loadable
		// we have already taken out the loaded plugins - don't go through them
		do {
			LinkedList newChangeList = new LinkedList();
			Iterator iter = newToLoadMap.keySet().iterator();

			while (iter.hasNext()) {
				String name = (String)iter.next();
				LinkedList depList = (LinkedList)newToLoadMap.get(name);

				// changeList holds the names ordered in the previous round; each round strips them
				// from every pending list, and the loop ends when a round orders nothing.
				depList.removeAll(changeList);
				if (depList.size()==0) {
					orderList.add(toLoadMap.get(name));
					newChangeList.add(name);
				}
			}

			changeList = newChangeList;

			for (Iterator iter2=changeList.iterator() ; iter2.hasNext() ; ) {
				newToLoadMap.remove(iter2.next());
			}
		} while (changeList.size()>0);

		// we now have plugins left over, all that are left do have soft
		// dependencies
		// try to load them even through the deps cannot be loaded.
		if (newToLoadMap.size()>0) {
			// change to use name of the plugin rather than names of dependencies
			changeList = new LinkedList();
			{
				Iterator iter = orderList.iterator();
				while (iter.hasNext()) {
					changeList.add(((PluginInfo)iter.next()).getPluginName());
				}
			}

			{
				Iterator iter = newToLoadMap.keySet().iterator();
				while (iter.hasNext()) {
					Object name = iter.next();
					// Pending lists are rebuilt from hard dependencies only, so leftovers blocked
					// only by soft links can now order: if A and B soft-depend on each other, both
					// have empty hard lists and both are ordered in the first pass.
					newToLoadMap.put(name, PluginInfoUtils.getDependencies((PluginInfo)toLoadMap.get(name), true));
				}
			}

			do {
				// take out all the ones that are already in order
				for (Iterator iter=changeList.iterator() ; iter.hasNext() ; ) {
					newToLoadMap.remove(iter.next());
				}

				LinkedList newChangeList = new LinkedList();
				Iterator iter = newToLoadMap.keySet().iterator();

				while (iter.hasNext()) {
					String name = (String)iter.next();
					LinkedList depList = (LinkedList)newToLoadMap.get(name);

					depList.removeAll(changeList);
					if (depList.size()==0) {
						orderList.add(toLoadMap.get(name));
						newChangeList.add(name);
						// Adding to changeList during the pass lets plugins later in the same pass
						// see names ordered earlier in it.
						changeList.add(name);
					}
				}

				changeList = newChangeList;
			} while (changeList.size()>0);

			// Plugins still blocked, for example by a cycle of hard dependencies, are appended
			// anyway; installPlugin then rejects any whose hard dependencies are not loaded.
			if (newToLoadMap.size()>0) {
				// couldn't complete this list, the left over ones
				// just have unreachable soft dependencies
				for (Iterator iter=newToLoadMap.keySet().iterator() ; iter.hasNext() ; ) {
					Object name = iter.next();
					orderList.add(toLoadMap.get(name));
				}
				return orderList;
			}
		}

		return orderList;
	}

	private static void doLoadPlugins(Collection order) {
		for (Iterator iter = order.iterator() ; iter.hasNext() ; ) {
			// The result is ignored; a failed plugin makes its dependents fail their own
			// dependency check.
			installPlugin((PluginInfo)iter.next());
		}
	}

	private static void dependencyError(String pluginName, String dependency) {
		System.err.println("Unable to load plugin (" + pluginName + "), dependency (" + dependency + ") not loaded.");
	}

}
