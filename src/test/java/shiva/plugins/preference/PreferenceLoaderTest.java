/*
 * Checks how PreferenceLoader applies a globals XML file: only on the first run, on later runs too
 * when the file sets debug, and including an os block that matches this system. Before each test
 * the "shiva" preference subtree is exported and removed, so isFirstRun starts true; after each
 * test the subtree is removed again and the saved export re-imported. The start helper writes the
 * XML to a temp file and loads it by bare name through a context class loader that also searches
 * the temp directory.
 */
package shiva.plugins.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import shiva.util.ViewUtils;

public class PreferenceLoaderTest {
	private static final Preferences ROOT = Preferences.userRoot();
	private byte[] m_saved;

	@Before
	public void savePreferences() throws Exception {
		if (ROOT.nodeExists("shiva")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ROOT.node("shiva").exportSubtree(out);
			m_saved = out.toByteArray();
		}
		// Without the subtree, every test begins on a first run.
		ROOT.node("shiva").removeNode();
	}

	@After
	public void restorePreferences() throws Exception {
		ROOT.node("shiva").removeNode();
		if (m_saved != null) {
			Preferences.importPreferences(new ByteArrayInputStream(m_saved));
		}
	}

	@Test
	public void firstRunSettingsAreAppliedOnce() {
		assertTrue(PreferenceLoader.isFirstRun());
		PreferenceLoader.start("shiva/resources/globals.xml");
		assertEquals("editWorkSpace/View/sliceView", ViewUtils.getDefaultViewCreator());
		// The first start applied the file and cleared the first-run flag.
		assertFalse(PreferenceLoader.isFirstRun());

		ViewUtils.setDefaultViewCreator("changed by the user");
		PreferenceLoader.start("shiva/resources/globals.xml");
		// The second start leaves the user's value alone, so the file's settings are applied only
		// once.
		assertEquals("changed by the user", ViewUtils.getDefaultViewCreator());
	}

	@Test
	public void debugAppliesTheFileOnLaterRunsToo() throws Exception {
		// With first run cleared, only debug="true" can make the file apply.
		PreferenceLoader.setFirstRun(false);
		// The call to a missing class comes after the valid one, and start must not throw because
		// of it.
		start("<globals debug=\"true\">"
			+ "<call class=\"shiva.util.ViewUtils\" function=\"setDefaultViewCreator\" value=\"debug\"/>"
			+ "<call class=\"no.such.Class\" function=\"f\" value=\"v\"/>"
			+ "</globals>");
		assertEquals("debug", ViewUtils.getDefaultViewCreator());
	}

	@Test
	public void osBlockOfThisSystemIsAppliedOnTheFirstRun() throws Exception {
		// The os name is this system's own os.name, so the block always matches.
		start("<globals><os name=\"" + System.getProperty("os.name") + "\">"
			+ "<call class=\"shiva.util.ViewUtils\" function=\"setDefaultViewCreator\" value=\"os block\"/>"
			+ "</os></globals>");
		assertEquals("os block", ViewUtils.getDefaultViewCreator());
	}

	private static void start(String xml) throws Exception {
		File file = File.createTempFile("globals", ".xml");
		file.deleteOnExit();
		Files.writeString(file.toPath(), xml);
		Thread thread = Thread.currentThread();
		ClassLoader old = thread.getContextClassLoader();
		// The temp directory is the search root, so the bare file name resolves as a resource; the
		// old loader is the parent, so every other resource still resolves.
		thread.setContextClassLoader(new URLClassLoader(new URL[] { file.getParentFile().toURI().toURL() }, old));
		try {
			PreferenceLoader.start(file.getName());
		} finally {
			// Restored in finally, so later tests get the original loader even when start throws.
			thread.setContextClassLoader(old);
		}
	}
}
