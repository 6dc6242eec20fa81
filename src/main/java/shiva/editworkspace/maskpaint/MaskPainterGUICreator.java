/*
 * Registers a window-manager command that shows the mask painter's dock panel, which it takes from
 * the shared MaskPainterGUI instance. Running the command also asks the drawing bar to match the
 * command's selected state.
 */
package shiva.editworkspace.maskpaint;

import java.awt.event.ActionEvent;

import shiva.editworkspace.EditWorkSpace;
import shiva.editworkspace.drawingbar.DrawingBarGUICreator;
import shiva.interfaces.ShivaPlugin;
import shiva.windowmanager.DockPanelCommand;
import shiva.windowmanager.ShivaDockPanel;

public class MaskPainterGUICreator extends DockPanelCommand implements ShivaPlugin {
    public static final String PLUGIN_DESCRIPTION = "Mask Painter GUI";

    public static final String CMD_NAME = "MaskPainterGUI/show";

    private static final MaskPainterGUICreator s_instance = new MaskPainterGUICreator();

    public static MaskPainterGUICreator getInstance() {
        return s_instance;
    }

    /**
     * Must run once at plugin start so that CMD_NAME is bound in the edit workspace.
     */
    public static void start() {
        getInstance().registerCommand(EditWorkSpace.getInstance(), EditWorkSpace.getWindowManager(), CMD_NAME);
    }

    private MaskPainterGUICreator() {
    }

    @Override
    public String getPersistentId() {
        return CMD_NAME;
    }

    public ShivaDockPanel createShivaDockPanel() {
        ShivaDockPanel panel = MaskPainterGUI.getInstance().getDockPanel();
        registerDockPanelStateListener(panel);
        return panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        // Runs after the superclass handler, so isSelected reflects the state this event has just
        // set.
        DrawingBarGUICreator.requestVisible(this, isSelected());
    }
}
