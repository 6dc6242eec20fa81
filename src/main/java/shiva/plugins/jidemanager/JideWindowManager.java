/*
 * Lays out one view panel and any number of tool panels in the centre component. With no tool tabs
 * the view fills the centre; otherwise a horizontal split puts the view on the left and the tabbed
 * tools on the right. Every show, hide or view change rebuilds the centre through layoutPanels.
 * Open tool panels are reopened by id through the factory manager, and their ids are written back
 * to per-workspace preferences on hide and exit.
 */
package shiva.plugins.jidemanager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import shiva.interfaces.SystemExitAction;
import shiva.windowmanager.ShivaDockPanel;
import shiva.windowmanager.ShivaDockPanelFactory;
import shiva.windowmanager.ShivaDockPanelFactoryManager;
import shiva.windowmanager.WindowManager;
import shiva.windowmanager.event.DockPanelStateEvent;
import shiva.windowmanager.event.DockPanelStateListener;

/**
 * A window manager on plain Swing: the view panel fills the centre component, and the tool panels
 * shown sit beside it as tabs. The ids of the open tool panels are remembered between runs, under
 * the workspace name.
 */
public class JideWindowManager implements WindowManager, SystemExitAction
{
	private static final String PREF_OPEN_PANELS = "openPanels";

	private final String m_workspaceName;
	private final ShivaDockPanelFactoryManager m_factoryManager = new ShivaDockPanelFactoryManager();
	private final JPanel m_center = new JPanel(new BorderLayout());
	private final JTabbedPane m_tools = new JTabbedPane();
	private final JSplitPane m_split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	private DockPanel m_viewPanel;
	private boolean m_layoutLoaded;

	public JideWindowManager(String workspaceName)
	{
		m_workspaceName = workspaceName;
		// A resize weight of 1 gives all extra width to the left side, the view, so the tool tabs
		// keep their width when the window grows.
		m_split.setResizeWeight(1);
	}

	public ShivaDockPanelFactoryManager getShivaDockPanelFactoryManager()
	{
		return m_factoryManager;
	}

	public Container createCenterComponent()
	{
		return m_center;
	}

	public ShivaDockPanel createViewPanel(String id, String title)
	{
		DockPanel panel = new DockPanel();
		panel.setPersistentId(id);
		panel.setTitle(title);
		// Only one view panel is kept, and a later call replaces the old one in the layout.
		m_viewPanel = panel;
		layoutPanels();
		return panel;
	}

	public ShivaDockPanel createShivaDockPanel()
	{
		return new DockPanel();
	}

	/**
	 * Adds or removes the tool panel's tab and tells its listeners; the view panel always stays.
	 */
	public void setVisible(ShivaDockPanel dockPanel, boolean visible)
	{
		// The view panel is never a tab, so it can be neither hidden nor added to the tools.
		if (dockPanel == null || dockPanel == m_viewPanel) return;
		DockPanel panel = (DockPanel) dockPanel;
		int index = m_tools.indexOfComponent(panel);
		// Nothing is done and no event is fired when the tab is already in the wanted state.
		if (visible == (index >= 0)) return;
		if (visible) {
			m_tools.addTab(panel.m_title.getText(), panel);
			m_tools.setSelectedComponent(panel);
		} else {
			m_tools.remove(index);
		}
		// The layout is redone before the event, so listeners see the panel already added or
		// removed. The first tab switches the centre to the split, and removing the last tab
		// returns it to the view alone.
		layoutPanels();
		panel.fireDockPanelStateEvent(new DockPanelStateEvent(panel,
			visible ? DockPanelStateEvent.PANEL_DISPLAY : DockPanelStateEvent.PANEL_CLOSED));
	}

	public void toFront(ShivaDockPanel dockPanel)
	{
		if (dockPanel != null && m_tools.indexOfComponent((Component) dockPanel) >= 0)
			m_tools.setSelectedComponent((Component) dockPanel);
	}

	public void register(String persistentId, ShivaDockPanelFactory factory)
	{
		m_factoryManager.registerFactory(persistentId, factory);
	}

	/**
	 * The first time, shows again the tool panels that were open when the layout was saved.
	 */
	public void loadLayout()
	{
		if (m_layoutLoaded) return;
		m_layoutLoaded = true;
		// An empty preference splits into one empty string, which is skipped below. Ids for which
		// the factory manager returns no panel are ignored.
		String[] ids = getPreferences().get(PREF_OPEN_PANELS, "").split(" ");
		for (int i = 0; i < ids.length; i++) {
			if (ids[i].length() == 0) continue;
			ShivaDockPanel panel = m_factoryManager.getShivaDockPanel(ids[i]);
			if (panel != null) setVisible(panel, true);
		}
	}

	public void hide()
	{
		saveLayout();
	}

	public boolean doExit()
	{
		saveLayout();
		return true;
	}

	/**
	 * Stores the ids of the open persistent tool panels. Nothing is stored before the layout was
	 * loaded, so a workspace never shown keeps the last layout.
	 */
	private void saveLayout()
	{
		if (!m_layoutLoaded) return;
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < m_tools.getTabCount(); i++) {
			DockPanel panel = (DockPanel) m_tools.getComponentAt(i);
			// Non-persistent panels and panels without an id are left out, so they do not reopen
			// on the next load.
			if (panel.isPersistent() && panel.getPersistentId() != null)
				ids.append(panel.getPersistentId()).append(' ');
		}
		// Trimming drops the trailing space. With no tabs an empty string is stored, which
		// loadLayout reads as no panels.
		getPreferences().put(PREF_OPEN_PANELS, ids.toString().trim());
	}

	private Preferences getPreferences()
	{
		// Each workspace name gets its own child node under this package's user node.
		return Preferences.userNodeForPackage(JideWindowManager.class).node(m_workspaceName);
	}

	private void layoutPanels()
	{
		// The split pane is reused: removeAll detaches it, and its left and right components are
		// set again on each call.
		m_center.removeAll();
		if (m_tools.getTabCount() == 0) {
			if (m_viewPanel != null) m_center.add(m_viewPanel, BorderLayout.CENTER);
		} else {
			m_split.setLeftComponent(m_viewPanel);
			m_split.setRightComponent(m_tools);
			m_center.add(m_split, BorderLayout.CENTER);
		}
		m_center.revalidate();
		m_center.repaint();
	}

	/**
	 * A panel with a title bar over its content pane. With the "close" action the title bar has a
	 * button that closes it.
	 */
	public class DockPanel extends JPanel implements ShivaDockPanel
	{
		private final JLabel m_title = new JLabel();
		private final JPanel m_header = new JPanel(new BorderLayout());
		private final ArrayList m_listeners = new ArrayList();
		private Container m_contentPane = new JPanel(new BorderLayout());
		private JButton m_closeButton;
		private String m_persistentId;
		private boolean m_floatable;
		private boolean m_persistent = true;

		public DockPanel()
		{
			super(new BorderLayout());
			m_header.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 2));
			m_header.add(m_title, BorderLayout.CENTER);
			add(m_header, BorderLayout.NORTH);
			add(m_contentPane, BorderLayout.CENTER);
		}

		public String getPersistentId() { return m_persistentId; }

		public void setPersistentId(String persistentId) { m_persistentId = persistentId; }

		public void setActions(String actions)
		{
			// The button is created at most once, and only when the actions string contains
			// ACTION_CLOSE; a later call cannot remove it.
			if (actions.indexOf(ACTION_CLOSE) < 0 || m_closeButton != null) return;
			m_closeButton = new JButton("x");
			m_closeButton.setFocusable(false);
			m_closeButton.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
			m_closeButton.addActionListener(new ActionListener() {
				// Closing goes through the manager's setVisible, which removes the tab and fires
				// PANEL_CLOSED.
				public void actionPerformed(ActionEvent e) { dispose(); }
			});
			m_header.add(m_closeButton, BorderLayout.EAST);
		}

		public void setFloatable(boolean b) { m_floatable = b; }

		public boolean isFloatable() { return m_floatable; }

		public void setTitle(String title)
		{
			m_title.setText(title);
			// Keeps the tab title in step with the title label while the panel is shown as a tab.
			int index = m_tools.indexOfComponent(this);
			if (index >= 0) m_tools.setTitleAt(index, title);
		}

		public void setIcon(Icon icon) { m_title.setIcon(icon); }

		/**
		 * Minimizing hides only the content and leaves the title bar.
		 */
		public void setMinimized(boolean b) { m_contentPane.setVisible(!b); }

		public void addDockPanelStateListener(DockPanelStateListener l)
		{
			synchronized (m_listeners) {
				// A listener that is registered again is still added only once.
				if (!m_listeners.contains(l)) m_listeners.add(l);
			}
		}

		public void removeDockPanelStateListener(DockPanelStateListener l)
		{
			synchronized (m_listeners) {
				m_listeners.remove(l);
			}
		}

		public void fireDockPanelStateEvent(DockPanelStateEvent e)
		{
			Object[] listeners;
			synchronized (m_listeners) {
				// Listeners are copied under the lock and called outside it, so a listener can add
				// or remove listeners during the event.
				listeners = m_listeners.toArray();
			}
			for (int i = 0; i < listeners.length; i++)
				((DockPanelStateListener) listeners[i]).dockPanelStateChanged(e);
		}

		public boolean isPersistent() { return m_persistent; }

		public void setPersistent(boolean b) { m_persistent = b; }

		public void setContentPane(Container pane)
		{
			// The old pane is removed first so that the new one takes the CENTER slot.
			remove(m_contentPane);
			m_contentPane = pane;
			add(pane, BorderLayout.CENTER);
			revalidate();
		}

		public Container getContentPane() { return m_contentPane; }

		/**
		 * Closes the panel.
		 */
		public void dispose()
		{
			JideWindowManager.this.setVisible(this, false);
		}
	}
}
