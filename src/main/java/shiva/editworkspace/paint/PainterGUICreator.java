/*
 * Registers a toggle command that shows or hides the label painter panel in the edit workspace's
 * window manager. It is used as one shared instance. When the window manager asks for the panel,
 * it returns the PainterGUI singleton's dock panel and starts tracking its dock state. Each toggle
 * also sets the drawing bar to the same selected state.
 */
package shiva.editworkspace.paint;

import java.awt.event.ActionEvent;

import shiva.editworkspace.EditWorkSpace;
import shiva.editworkspace.drawingbar.DrawingBarGUICreator;
import shiva.interfaces.ShivaPlugin;
import shiva.windowmanager.DockPanelCommand;
import shiva.windowmanager.ShivaDockPanel;

public class PainterGUICreator extends DockPanelCommand implements ShivaPlugin 
{
    public static final String PLUGIN_DESCRIPTION = "Label Painter GUI Dialog";
    private static final String CMD_NAME = "PainterGUI/show";

    /**
     * Built eagerly at class load; the private constructor keeps it the only instance.
     */
    private static final PainterGUICreator s_instance = new PainterGUICreator();

    public static PainterGUICreator getInstance() {
        return s_instance;
    }

    /**
     * Call this to start the plugin.
     */
    public static void start() {
        // Call once at plugin start; CMD_NAME is both the command name and the persistent id that
        // getPersistentId reports.
        getInstance().registerCommand(
                                      EditWorkSpace.getInstance(),
                                      EditWorkSpace.getWindowManager(),
                                      CMD_NAME);
    }

    private PainterGUICreator() {}
    
    public String getPersistentId() {
        return CMD_NAME;
    }

    public ShivaDockPanel createShivaDockPanel() 
    {
        // Always the same panel, because the PainterGUI singleton creates it only once.
        ShivaDockPanel panel = PainterGUI.getPainterGUI().getDockPanel();
        registerDockPanelStateListener(panel);
        return panel;
        }

    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        // Runs after the superclass action, so isSelected already holds the new toggle state that
        // the drawing bar copies.
        DrawingBarGUICreator.requestVisible(this, isSelected());
    }
}
