package shiva.windowmanager;

import java.awt.Container;

/**
 *
 * The abstraction to a Window manager implementation.
 *
 */
public interface WindowManager {
	/**
	 * DockPanelCommand uses this manager to resolve panels by persistent id the first time it is
	 * selected.
	 */
	public ShivaDockPanelFactoryManager getShivaDockPanelFactoryManager();
	/**
	 * Load the layout of a specific window manager.
	 * 
	 * This call is deferred to the actual window manager implementation.
	 */
	public void loadLayout();

	/**
	 * Hide the main GUI and persist the work space (if possible)
	 */
	public void hide();

	/**
	 * Creates a panel that acts as the work area for core GUI features
	 */
	public Container createCenterComponent();

	/**
	 * A simple helper to create a ShivaDockPanel.
	 */
	public ShivaDockPanel createViewPanel(String id, String title);

	/**
	 * Create a ShivaDockPanel
	 */
	public ShivaDockPanel createShivaDockPanel();

	/**
	 * Called to add or remove a ShivaDockPanel
	 * @param visible if Window Manager implementations use a register style
	 * 		of panel display, then this can be a null action.
	 */
	public void setVisible(ShivaDockPanel dockPanel, boolean visible);

	/**
	 * DockPanelCommand calls this every time its toggle becomes selected.
	 */
	public void toFront(ShivaDockPanel dockPanel);

	/**
	 * Register a factory.
	 * 
	 * Used to create UI components in a delayed fashion
	 * 
	 * @param persistentId A persistent name used to uniquely identify UI components
	 * @param factory An object capable of creating a ShivaDockPanel
	 */
	public void register(String persistentId, ShivaDockPanelFactory factory);
}
