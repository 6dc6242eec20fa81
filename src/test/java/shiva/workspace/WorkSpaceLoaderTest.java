/*
 * Checks two routes by which XML reaches an XmlWorkSpace. In the first, ExternalPluginManager
 * scans a plugin.xml whose workspace section adds a menu to a workspace registered beforehand; the
 * plugin's Hello class registers the command the menu item names. In the second,
 * WorkSpaceLoader.decode reads a resource and creates the workspace it names. Both check the
 * resulting menu bar.
 */
package shiva.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import shiva.core.ActionCommand;
import shiva.core.Main;
import shiva.pluginmanager.ExternalPluginManager;

public class WorkSpaceLoaderTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/** The plugin's own class: registers the command its menu item shows. */
	public static class Hello {
		public static void start() {
			// The action does nothing; only the identity of the command object is checked.
			Main.addCommand("Hello/say", new ActionCommand() {
				public void actionPerformed(ActionEvent e) {
				}
			});
		}
	}

	@Test
	public void pluginWorkSpaceSectionAddsMenuItem() throws Exception {
		// The workspace's name matches the plugin's workspace section. It is registered with
		// WorkSpaceManager before the scan, so the section has a workspace to add its menu to.
		XmlWorkSpace ws = new XmlWorkSpace() {
			public String getWorkSpaceName() {
				return "pluginTestWorkSpace";
			}
		};
		WorkSpaceManager.addWorkSpace("pluginTestWorkSpace", ws);
		File dir = m_tmp.newFolder("plugins");
		new File(dir, "hello").mkdir();
		Files.writeString(new File(dir, "hello/plugin.xml").toPath(),
			"<plugin name=\"hello\" version=\"1\">"
			+ "<start class=\"shiva.workspace.WorkSpaceLoaderTest$Hello\"/>"
			+ "<workspace name=\"pluginTestWorkSpace\">"
			+ "<menubar><menu text=\"Tools\"><menuitem command=\"Hello/say\"/></menu></menubar>"
			+ "</workspace></plugin>");

		new ExternalPluginManager(dir.getPath()).scan();

		JMenuBar bar = ws.getMenuBar();
		JMenu menu = bar.getMenu(0);
		assertEquals("Tools", menu.getText());
		// The menu item's action must be the very command object that Hello.start registered under
		// Hello/say.
		assertSame(Main.getCommand("Hello/say"), menu.getItem(0).getAction());
	}

	@Test
	public void decodeOfAResourceCreatesTheWorkSpaceItNames() throws Exception {
		File dir = m_tmp.newFolder("rc");
		Files.writeString(new File(dir, "ws.xml").toPath(),
			"<workspace name=\"made\"><menubar><menu text=\"Tools\"/></menubar></workspace>");
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		// the resource is looked up through the context class loader
		thread.setContextClassLoader(new URLClassLoader(new URL[] { dir.toURI().toURL() }, loader));
		XmlWorkSpace ws;
		try {
			// decode returns the workspace it created, named and given a menu bar by the resource.
			ws = (XmlWorkSpace) WorkSpaceLoader.decode("ws.xml");
		} finally {
			// Restored in finally, so a failing decode does not leave the temporary loader on the
			// thread.
			thread.setContextClassLoader(loader);
		}
		assertEquals("made", ws.getWorkSpaceName());
		assertEquals("Tools", ws.getMenuBar().getMenu(0).getText());
	}
}
