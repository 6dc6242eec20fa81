/*
 * Base for a tool shown in a dock panel. setDockPanel attaches one listener, created per tool,
 * that turns PANEL_DISPLAY and PANEL_CLOSED events into calls to visiblityChanged, an empty hook
 * for subclasses.
 */
package shiva.windowmanager;

import shiva.windowmanager.event.DockPanelStateEvent;
import shiva.windowmanager.event.DockPanelStateListener;

public abstract class ViewWorkSpaceTool {
  private ShivaDockPanel m_dockPanel;
  private DockPanelStateListener m_dockingListener;

  public ViewWorkSpaceTool() {
    m_dockingListener = new DockPanelStateListener() {
        public void dockPanelStateChanged(DockPanelStateEvent e) {
          if(e.getState() == DockPanelStateEvent.PANEL_DISPLAY)
            visiblityChanged(true);
          else if(e.getState() == DockPanelStateEvent.PANEL_CLOSED)
            visiblityChanged(false);
        }
      };
  }

  protected void setDockPanel(ShivaDockPanel dockPanel) {
    // A null panel is stored without attaching the listener.
    if(dockPanel != null)
      dockPanel.addDockPanelStateListener(m_dockingListener);
    m_dockPanel = dockPanel;
  }

  public ShivaDockPanel getDockPanel() {
    return m_dockPanel;
  }

  protected void visiblityChanged(boolean b) {
  }
}
