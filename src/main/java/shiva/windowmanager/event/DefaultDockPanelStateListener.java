/*
 * Shared listener that carries out transitional panel states: closing disposes the panel, and
 * minimizing and restoring set its minimized flag; other states are ignored.
 */
package shiva.windowmanager.event;

public class DefaultDockPanelStateListener implements DockPanelStateListener {
  /**
   * One stateless instance serves every panel.
   */
  private final static DockPanelStateListener s_instance = new DefaultDockPanelStateListener();
  public final static DockPanelStateListener getInstance() {
    return s_instance;
  }

  public void dockPanelStateChanged(DockPanelStateEvent e) {
    switch(e.getState()) {
    case DockPanelStateEvent.PANEL_CLOSING:
      e.getPanel().dispose();
      break;
    case DockPanelStateEvent.PANEL_MINIMIZING:
      e.getPanel().setMinimized(true);
      break;
    case DockPanelStateEvent.PANEL_RESTORING:
      e.getPanel().setMinimized(false);
      break;
    }
  }
}
