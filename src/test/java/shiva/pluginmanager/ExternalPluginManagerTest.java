/*
 * Checks the scan of an external plugin folder. A subfolder or jar holding a plugin.xml is a
 * plugin, other entries are reported as invalid, and a plugin is started again only when a newer
 * version appears. The scan reports on System.out, which scan captures and then restores. Hello's
 * start records its config attribute in s_config, and each plugin.xml sets that attribute to its
 * version, so s_config shows which version started last.
 */
package shiva.pluginmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExternalPluginManagerTest {
	static String s_config;

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	public static class Hello {
		public static void start(String config) {
			s_config = config;
		}
	}

	private static String pluginXml(String name, String version) {
		return "<plugin name=\"" + name + "\" version=\"" + version + "\">"
			+ "<start class=\"shiva.pluginmanager.ExternalPluginManagerTest$Hello\" config=\"" + version + "\"/>"
			+ "</plugin>";
	}

	private static String scan(File dir) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush sends each printed line to the buffer at once.
		System.setOut(new PrintStream(out, true));
		// finally restores System.out even if the scan throws.
		try {
			new ExternalPluginManager(dir.getPath()).scan();
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	@Test
	public void startsFoundPluginAndRejectsJunk() throws Exception {
		File dir = m_tmp.newFolder("plugins");
		new File(dir, "p").mkdir();
		Files.writeString(new File(dir, "p/plugin.xml").toPath(), pluginXml("found", "1.0"));
		Files.writeString(new File(dir, "junk.txt").toPath(), "junk");

		String out = scan(dir);
		assertTrue(out, out.contains("Found plugin: found - 1.0"));
		assertTrue(out, out.contains("Invalid plugin file/directory: " + new File(dir, "junk.txt")));
		assertEquals("1.0", s_config);
		assertTrue(PluginManager.isPluginLoaded("found"));
	}

	@Test
	public void loadsPluginWithoutStartClass() throws Exception {
		File dir = m_tmp.newFolder("plugins");
		new File(dir, "p").mkdir();
		Files.writeString(new File(dir, "p/plugin.xml").toPath(), "<plugin name=\"noStart\" version=\"1.0\"><commands/></plugin>");
		scan(dir);
		assertTrue(PluginManager.isPluginLoaded("noStart"));
	}

	@Test
	public void replacesOnlyWithNewerVersion() throws Exception {
		File dir = m_tmp.newFolder("plugins");
		new File(dir, "p").mkdir();
		Files.writeString(new File(dir, "p/plugin.xml").toPath(), pluginXml("versioned", "1.9"));
		scan(dir);
		// Scanning the same folder again finds nothing new, since the version is unchanged.
		assertTrue(scan(dir).contains("No new plugins found."));

		// a jar holding a newer version: 1.10 is newer than 1.9
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "p.jar")));
		zip.putNextEntry(new ZipEntry("plugin.xml"));
		zip.write(pluginXml("versioned", "1.10").getBytes("UTF-8"));
		zip.close();
		String out = scan(dir);
		// The jar's plugin replaces the folder's one: the message names its jar location, and its
		// start sets s_config to 1.10.
		assertTrue(out, out.contains("Found plugin: versioned - 1.10 ( jar:file:"));
		assertEquals("1.10", s_config);
	}
}
