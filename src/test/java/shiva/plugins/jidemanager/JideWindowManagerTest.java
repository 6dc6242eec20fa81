/*
 * Tests JideWindowManager on a throwaway workspace name. Showing a tool panel splits the center
 * into the view panel and a tab pane, and hiding it restores the view panel alone. Panels left
 * open are stored in Preferences under the workspace node and rebuilt in a later run through
 * factories registered by persistent id.
 */
package shiva.plugins.jidemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import org.junit.After;
import org.junit.Test;

import shiva.windowmanager.ShivaDockPanel;
import shiva.windowmanager.event.DockPanelStateEvent;

public class JideWindowManagerTest
{
	private static final String WORKSPACE = "jideWindowManagerTest";

	@After
	public void forgetLayout() throws Exception
	{
		// Removing the workspace's preferences node after each test keeps a saved layout from
		// reaching the next test or run.
		Preferences.userNodeForPackage(JideWindowManager.class).node(WORKSPACE).removeNode();
	}

	/**
	 * A tool panel shown sits beside the view panel as a tab; closing it leaves the view panel
	 * alone; its listeners hear both, once each.
	 */
	@Test
	public void toolPanelShowsBesideViewPanelAndCloses()
	{
		JideWindowManager manager = new JideWindowManager(WORKSPACE);
		Container center = manager.createCenterComponent();
		ShivaDockPanel view = manager.createViewPanel("view", "Volume View");
		ShivaDockPanel tool = manager.createShivaDockPanel();
		tool.setTitle("Labels");
		final List states = new ArrayList();
		tool.addDockPanelStateListener(e -> states.add(e.getState()));

		manager.setVisible(tool, true);
		// Showing the panel a second time must add no second display event; the list below expects
		// exactly one display and one close.
		manager.setVisible(tool, true);
		JSplitPane split = (JSplitPane) center.getComponent(0);
		assertSame(view, split.getLeftComponent());
		assertEquals("Labels", ((JTabbedPane) split.getRightComponent()).getTitleAt(0));

		manager.setVisible(tool, false);
		manager.setVisible(view, false);
		// Once the tool panel closes the split goes away and the view panel is the center's direct
		// child again, even after it is hidden itself.
		assertSame(view, center.getComponent(0));
		assertEquals(Arrays.asList(DockPanelStateEvent.PANEL_DISPLAY, DockPanelStateEvent.PANEL_CLOSED), states);
	}

	/**
	 * Panels open when the workspace was left come back through their factories in the next run;
	 * a run that never showed the workspace keeps that layout.
	 */
	@Test
	public void openPanelsAreRememberedBetweenRuns()
	{
		JideWindowManager first = new JideWindowManager(WORKSPACE);
		first.createCenterComponent();
		first.loadLayout();
		ShivaDockPanel tool = first.createShivaDockPanel();
		tool.setPersistentId("Tool/show");
		first.setVisible(tool, true);
		// hide is where the first run leaves its layout, with the tool panel still open.
		first.hide();

		// This manager never showed the workspace, so on exit it must keep the stored layout
		// rather than replace it.
		new JideWindowManager(WORKSPACE).doExit();

		final JideWindowManager next = new JideWindowManager(WORKSPACE);
		Container center = next.createCenterComponent();
		// The array lets the factory lambda hand the panel it built back to the test.
		final ShivaDockPanel[] made = new ShivaDockPanel[1];
		next.register("Tool/show", () -> made[0] = next.createShivaDockPanel());
		// loadLayout finds "Tool/show" among the open panels, calls its registered factory, and
		// splits the center again.
		next.loadLayout();
		assertNotNull(made[0]);
		assertEquals("Tool/show", made[0].getPersistentId());
		assertTrue(center.getComponent(0) instanceof JSplitPane);
	}
}
