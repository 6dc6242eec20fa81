package shiva.windowmanager.event;

import shiva.windowmanager.ShivaDockPanel;

/**
 * Immutable notice of a dock panel state change. MINIMIZING, RESTORING and CLOSING describe
 * transitions that precede MINIMIZED, RESTORED and CLOSED.
 */
public class DockPanelStateEvent {
  /**
   * Dock panel is transitioning from expanding to minimizing.  
   */
  public final static int PANEL_MINIMIZING = 1;
  /**
   * Dock panel has become minimized.
   */
  public final static int PANEL_MINIMIZED = 2;
  /**
   * Dock panel is transitioning from minimized to expanded.  
   */
  public final static int PANEL_RESTORING = 3;
  /**
   * Dock panel has been restored from its minimized state.  
   */
  public final static int PANEL_RESTORED = 4;

  /**
   * Dock panel is transitioning from expanded to closed.  
   */
  public final static int PANEL_CLOSING = 5;
  /**
   * Dock panel has been closed.  
   */
  public final static int PANEL_CLOSED = 6;
  /**
   * Dock panel has just been displayed.
   */
  public final static int PANEL_DISPLAY = 7;


  private final ShivaDockPanel m_panel;
  /**
   * Expected to be one of the PANEL_ constants. The constructor does not check it.
   */
  private final int m_state;

  public DockPanelStateEvent(ShivaDockPanel panel, int state) {
    m_panel = panel;
    m_state = state;
  }

  public ShivaDockPanel getPanel() {
    return m_panel;
  }

  public int getState() {
    return m_state;
  }
}
