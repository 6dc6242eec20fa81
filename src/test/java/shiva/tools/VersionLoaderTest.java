/*
 * Writes a plugin list with release and java3d blocks into a temporary folder and runs
 * PluginManager.start on it through the context class loader. Each Block plugin records its config
 * string in s_started when started, so the list shows which plugins ran and in what order.
 */
package shiva.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import shiva.pluginmanager.PluginManager;

public class VersionLoaderTest {
	/**
	 * Static so that Block.start, which receives only the config string, can record into it;
	 * nothing here clears it.
	 */
	static final List s_started = new ArrayList();

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	public static class Block {
		public static void start(String config) {
			s_started.add(config);
		}
	}

	private static String plugin(String config) {
		return "<plugin class=\"shiva.tools.VersionLoaderTest$Block\" config=\"" + config + "\"/>";
	}

	@Test
	public void releaseAndJava3DBlocksLoadOrSkipTheirPlugins() throws Exception {
		File dir = m_tmp.newFolder();
		// The three release blocks differ: one is marked default, one has a title, one has
		// neither.
		Files.writeString(new File(dir, "start.xml").toPath(), "<plugins>"
			+ "<plugin class=\"shiva.tools.VersionLoader\"/>"
			+ "<plugin class=\"shiva.tools.Java3DLoader\"/>"
			+ "<release default=\"true\">" + plugin("default release") + "</release>"
			+ "<release title=\"Another Build\">" + plugin("other release") + "</release>"
			+ "<release>" + plugin("release without default") + "</release>"
			+ "<java3d>" + plugin("java3d") + "</java3d>"
			+ plugin("after the blocks")
			+ "</plugins>");
		Thread thread = Thread.currentThread();
		ClassLoader old = thread.getContextClassLoader();
		// The new loader asks the previous one first and then the temporary folder, which is the
		// only place start.xml exists. The previous loader is put back in finally.
		thread.setContextClassLoader(new URLClassLoader(new URL[] { dir.toURI().toURL() }, old));
		try {
			PluginManager.start("start.xml");
		} finally {
			thread.setContextClassLoader(old);
		}
		// this build has no title, so only the default release loads; Java3D is not installed
		assertEquals(Arrays.asList("default release", "after the blocks"), s_started);
	}
}
