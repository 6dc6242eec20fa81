/*
 * A plugin command that shows the reorient tool as a dock panel in the edit workspace. start
 * registers the eagerly created single instance under CMD_NAME with the edit workspace and its
 * window manager. createShivaDockPanel returns the ReOrientGUI singleton's panel after registering
 * for that panel's dock state changes.
 */
package shiva.editworkspace.reorient;

import shiva.editworkspace.EditWorkSpace;
import shiva.interfaces.ShivaPlugin;
import shiva.windowmanager.DockPanelCommand;
import shiva.windowmanager.ShivaDockPanel;

/**
 * A Command Object which shows the ReOrientGUI
 */

public class ReOrientGUICreator extends DockPanelCommand 
	implements ShivaPlugin {

    public static final String PLUGIN_DESCRIPTION = "Reorient Tool GUI";
    public static final String CMD_NAME = "ReOrientGUI/show";
    
    private static final ReOrientGUICreator s_instance = new ReOrientGUICreator();
    
    public static ReOrientGUICreator getInstance() { return s_instance; }
	
    /**
     * Registers the command
     */
	public static void start() {
	    	
	    ReOrientGUICreator.getInstance()
	    	.registerCommand(EditWorkSpace.getInstance(),
	    			EditWorkSpace.getWindowManager(), CMD_NAME);
	    
	}

    private ReOrientGUICreator() { 
    	super();    	
    }

	/**
	 * The command name doubles as the persistent id.
	 */
	public String getPersistentId() { return CMD_NAME; }
    	
	public ShivaDockPanel createShivaDockPanel() {		
		final ShivaDockPanel panel = ReOrientGUI.getInstance().getDockPanel();
		registerDockPanelStateListener(panel);
		return panel;
	}
	
}
