/*
 * Tests the preferences dialog end to end. The class setup exports the user's "shiva" preference
 * subtree to bytes, makes sure a doc manager and the edit workspace exist, and starts the
 * preference manager and the view preference GUI from resource XML. Each test opens the dialog
 * through the "Preference/show" command, finds its controls by type or text, clicks them on the
 * event thread, and then checks the static defaults and stored preferences. The class teardown
 * puts the saved subtree back, so the tests leave no stored settings behind.
 */
package shiva.plugins.preference;

import static shiva.editworkspace.paint.PaintFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cookxml.core.CookXml;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import shiva.core.ActionCommand;
import shiva.core.Main;
import shiva.editworkspace.EditWorkSpace;
import shiva.editworkspace.commands.SliceViewCreator;
import shiva.io.DocManager;
import shiva.sliceview.SliceView;
import shiva.sliceview.ViewDim;
import shiva.util.ViewUtils;
import shiva.volume.VolumeBuffer;
import shiva.workspace.WorkSpaceManager;

public class PreferenceDialogTest {
	/**
	 * The user root node; the program's stored settings sit under its "shiva" child, which is what
	 * setup exports and teardown removes.
	 */
	private static final Preferences ROOT = Preferences.userRoot();
	/**
	 * Exported XML of the subtree as it was before the tests, or null if the subtree did not
	 * exist, in which case teardown only removes it.
	 */
	private static byte[] s_saved;

	@BeforeClass
	public static void setUp() throws Exception {
		// Checked first because node("shiva") on its own would create the node.
		if (ROOT.nodeExists("shiva")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ROOT.node("shiva").exportSubtree(out);
			s_saved = out.toByteArray();
		}
		CookXml.setDefaultAccessible(true);
		// Each guard keeps a doc manager or workspace that an earlier test in the same JVM already
		// created, instead of replacing it.
		if (Main.docManager == null) {
			Main.docManager = new DocManager();
		}
		if (WorkSpaceManager.getWorkSpace(EditWorkSpace.WORKSPACE) == null) {
			EditWorkSpace.start();
		}
		PreferenceManager.start("shiva/resources/preferences.xml");
		ViewPreferenceGUI.start("shiva/resources/views.xml");
	}

	@AfterClass
	public static void restorePreferences() throws Exception {
		// Removing the subtree before importing means the result holds only the saved keys and
		// none written by the tests; with nothing saved, the subtree ends absent, as it began.
		ROOT.node("shiva").removeNode();
		if (s_saved != null) {
			Preferences.importPreferences(new ByteArrayInputStream(s_saved));
		}
	}

	/** Fires Preference/show as its menu item does and waits for the dialog. */
	private static PreferenceDialog show() throws Exception {
		// Posted with invokeLater, so the test thread is not held while the command runs, even if
		// the dialog it shows blocks its caller; this thread then polls for the window.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				((ActionCommand) Main.getCommand("Preference/show")).actionPerformed(null);
			}
		});
		// Up to 600 polls 50 ms apart, about 30 seconds, returning the first showing
		// PreferenceDialog among all windows.
		for (int i = 0; i < 600; i++) {
			Window[] windows = Window.getWindows();
			for (int j = 0; j < windows.length; j++) {
				if (windows[j] instanceof PreferenceDialog && windows[j].isShowing()) {
					return (PreferenceDialog) windows[j];
				}
			}
			Thread.sleep(50);
		}
		// fail throws, so the return below only satisfies the compiler.
		fail("no preferences dialog");
		return null;
	}

	/**
	 * Presses the button with the given text under c, and waits until the press has run on the
	 * event thread so the state is settled on return.
	 */
	private static void click(final Container c, final String text) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				((AbstractButton) find(c, AbstractButton.class, text)).doClick();
			}
		});
	}

	@Test
	public void appliedTabsTakeEffectAtNextStart() throws Exception {
		PreferenceDialog dialog = show();
		JTabbedPane tabs = (JTabbedPane) find(dialog, JTabbedPane.class, null);
		assertEquals("Preferences", dialog.getTitle());
		assertEquals("Views", tabs.getTitleAt(0));
		assertEquals("Open Volume", tabs.getTitleAt(1));
		assertEquals("Docking", tabs.getTitleAt(2));
		final JComboBox views = (JComboBox) find(dialog, JComboBox.class, null);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				views.setSelectedIndex(0);
			}
		});
		click(dialog, "xz");
		// Both are toggles, so each is clicked only when its current default differs from the
		// wanted end state: crosshair off, drag update on.
		if (SliceView.getDefaultShowCross()) click(dialog, "show crosshair");
		if (!SliceView.getDefaultDragUpdate()) click(dialog, "drag update");
		click(dialog, "Corner at origin");
		click(dialog, "OK");
		assertFalse(dialog.isShowing());

		// The xz plane is stored as 1; the cancel test shows xy is 2, and SliceViewTest shows yz
		// gives 0.
		assertEquals(1, ViewDim.getDefaultViewDim());
		assertFalse(SliceView.getDefaultShowCross());
		assertTrue(SliceView.getDefaultDragUpdate());
		// The default of -1 tells a missing key apart from any stored option.
		assertEquals(1, Preferences.userNodeForPackage(VolumeBuffer.class)
			.node(VolumeBuffer.PREF_OPEN_VOLUME).getInt(VolumeBuffer.PREF_OPTION, -1));
		assertEquals("editWorkSpace/View/sliceView", ViewUtils.getDefaultViewCreator());
		// at the next start the stored default view creator becomes the current one
		ViewUtils.setCurrentViewCreator(null);
		ViewPreferenceGUI.start("shiva/resources/views.xml");
		assertTrue(SliceViewCreator.getInstance().isSelected());
	}

	@Test
	public void cancelStoresNothing() throws Exception {
		// Stores the xy plane first, so the dialog opens from a known value.
		ViewDim.setDefaultViewDim(2);
		PreferenceDialog dialog = show();
		click(dialog, "yz");
		click(dialog, "Cancel");
		assertFalse(dialog.isShowing());
		// The yz click was cancelled, so the stored value is still 2.
		assertEquals(2, ViewDim.getDefaultViewDim());

		// the next dialog shows the stored values again
		dialog = show();
		// Reopening shows xy again, so the dialog reloads stored values and does not keep edits
		// that were cancelled.
		assertTrue(((AbstractButton) find(dialog, AbstractButton.class, "xy")).isSelected());
		click(dialog, "Cancel");
	}
}
