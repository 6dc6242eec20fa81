/*
 * Callback through which dock panels report each DockPanelStateEvent to listeners.
 */
package shiva.windowmanager.event;

import java.util.EventListener;

public interface DockPanelStateListener extends EventListener {
  public void dockPanelStateChanged(DockPanelStateEvent e);
}
