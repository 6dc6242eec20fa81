/*
 * Ties a toggle command to a dock panel. Selecting the command shows the panel through the
 * WindowManager, and deselecting hides it. A state listener moves the toggle when the panel is
 * closed or displayed some other way. The panel is either handed in through
 * registerDockPanelStateListener or looked up later by getPersistentId. setWindowManager must run
 * before any action or selection change, since both use the manager.
 */
package shiva.windowmanager;

import java.awt.event.ActionEvent;

import shiva.core.ToggleCommand;
import shiva.windowmanager.event.DockPanelStateEvent;
import shiva.windowmanager.event.DockPanelStateListener;
import shiva.workspace.XmlWorkSpace;

/**
 * ToggleCommand connected with a dock panel
 */
public abstract class DockPanelCommand extends ToggleCommand
  implements ShivaDockPanelFactory {
  private ShivaDockPanel m_dockPanel;
  private WindowManager m_manager;

  public void setWindowManager(WindowManager manager) {
    m_manager = manager;
  }

  /**
   * Adds a DockPanelStateListener that will sync the toggle state of this 
   * command with the dock panel state.
   */
  protected void registerDockPanelStateListener(ShivaDockPanel dockPanel) {
    m_dockPanel = dockPanel;
    dockPanel.addDockPanelStateListener(m_listener);
  }

  public abstract String getPersistentId();

  /**
   * Created with the command, so the same listener object is attached to whichever panel is
   * registered.
   */
  private DockPanelStateListener m_listener = new DockPanelStateListener() {
    public void dockPanelStateChanged(DockPanelStateEvent e) {
      if(e.getState() == DockPanelStateEvent.PANEL_CLOSED)
        setSelected(false);
      else if(e.getState() == DockPanelStateEvent.PANEL_DISPLAY)
        setSelected(true);
    }
  };

  public void actionPerformed(ActionEvent e) {
    try {
      // isSelected() is read as the state being asked for. With no panel yet, one is fetched by
      // persistent id from the factory manager; if none can be had, the action does nothing.
      if(isSelected()) {
        if(m_dockPanel == null) {
          m_dockPanel = m_manager.
            getShivaDockPanelFactoryManager().getShivaDockPanel(getPersistentId());
        }
        if(m_dockPanel == null)
          return;

        m_manager.setVisible(m_dockPanel, true);
      } else {
        if(m_dockPanel != null) {
          m_manager.setVisible(m_dockPanel, false);
        }
      }
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Selecting also raises the panel, including when the listener reacts to PANEL_DISPLAY.
   */
  public void setSelected(boolean b) {
    super.setSelected(b);
    if(b) {
      m_manager.toFront(m_dockPanel);
    }
  }

  /**
   * Adds the command to the workspace and hands it to the window manager as the factory for its
   * persistent id; createShivaDockPanel is left to subclasses.
   */
  public void registerCommand(XmlWorkSpace ws, WindowManager wm,
    String cmdName) {
    ws.addCommand(cmdName, this);
    setWindowManager(wm);
    wm.register(getPersistentId(), this);
  }
}
