/*
 * Checks PluginManager's start file and single plugin installs. The start file is read through the
 * thread's context class loader, which the order test points at a temporary folder. The plugin
 * classes record in s_calls what ran and in what order, and First registers a tag that the same
 * file then uses.
 */
package shiva.pluginmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cookxml.core.NoAdd;
import cookxml.core.creator.DefaultCreator;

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

public class PluginManagerTest {
	static final List s_calls = new ArrayList();

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/** Adds a tag to the start file's library, as the workspace loader does. */
	public static class First {
		public static void start() {
			s_calls.add("first");
			// Registers mark in the library the start file is decoded with, so a later mark
			// element builds a Mark.
			PluginManager.getTagLibrary().setCreator("mark", DefaultCreator.getCreator(Mark.class));
		}
	}

	public static class Second {
		public static void start(String config) {
			s_calls.add("second " + config);
		}
	}

	public static class Mark implements NoAdd {
		public Mark() {
			// Records that a mark element was decoded.
			s_calls.add("mark");
		}
	}

	public static class Failing {
		public static void start() {
			throw new IllegalStateException("broken");
		}
	}

	@Test
	public void startsPluginsInOrderWhileDecoding() throws Exception {
		File dir = m_tmp.newFolder();
		Files.writeString(new File(dir, "start.xml").toPath(), "<plugins>"
			+ "<plugin class=\"shiva.pluginmanager.PluginManagerTest$First\"/>"
			+ "<mark/>"
			+ "<plugin class=\"no.such.Plugin\"/>"
			+ "<plugin class=\"shiva.pluginmanager.PluginManagerTest$Second\" config=\"cfg\"/>"
			+ "</plugins>");
		Thread thread = Thread.currentThread();
		ClassLoader old = thread.getContextClassLoader();
		// The new loader finds start.xml in the temporary folder and keeps the old loader as its
		// parent for the test classes.
		thread.setContextClassLoader(new URLClassLoader(new URL[] { dir.toURI().toURL() }, old));
		try {
			// The unknown class in the file is passed over, and the plugins after it still start.
			PluginManager.start("start.xml");
		} finally {
			thread.setContextClassLoader(old);
		}
		// the tag added by the first plugin already applies to the element after it
		assertEquals(Arrays.asList("first", "mark", "second cfg"), s_calls);
	}

	@Test
	public void failedStartsReturnFalse() {
		ClassLoader loader = getClass().getClassLoader();
		// A missing class, a start that throws, and a start that takes a config but is given none
		// each make installPlugin report failure.
		assertFalse(PluginManager.installPlugin(loader, null, "no.such.Plugin", null));
		assertFalse(PluginManager.installPlugin(loader, null, Failing.class.getName(), null));
		assertFalse(PluginManager.installPlugin(loader, null, Second.class.getName(), null));
	}
}
