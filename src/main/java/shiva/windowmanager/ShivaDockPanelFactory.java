package shiva.windowmanager;

/**
 * Interface used to create a ShivaDockPanel
 *
 * used with ShivaDockPanelFactoryManager 
 *
 * @see ShivaDockPanelFactoryManager
 */
public interface ShivaDockPanelFactory {

  /**
   * Create a ShivaDockPanel.
   */
  public ShivaDockPanel createShivaDockPanel();
}
