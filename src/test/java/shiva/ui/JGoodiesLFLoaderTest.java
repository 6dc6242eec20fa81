/*
 * Builds a plugins folder holding one plugin whose start class is JGoodiesLFLoader with config
 * "false" and scans it with ExternalPluginManager. The JGoodies Plastic3D look and feel must then
 * be installed. UIManager's look and feel is global, so the previous one is restored in finally.
 */
package shiva.ui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import shiva.pluginmanager.ExternalPluginManager;

public class JGoodiesLFLoaderTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void pluginFolderSwitchesLookAndFeel() throws Exception {
		LookAndFeel old = UIManager.getLookAndFeel();
		File dir = m_tmp.newFolder("plugins");
		new File(dir, "looks").mkdir();
		Files.writeString(new File(dir, "looks/plugin.xml").toPath(),
			"<plugin name=\"looks\" version=\"1\">"
			+ "<start class=\"shiva.ui.JGoodiesLFLoader\" config=\"false\"/>"
			+ "</plugin>");
		try {
			new ExternalPluginManager(dir.getPath()).scan();
			assertEquals("com.jgoodies.looks.plastic.Plastic3DLookAndFeel",
				UIManager.getLookAndFeel().getClass().getName());
		} finally {
			UIManager.setLookAndFeel(old);
		}
	}
}
