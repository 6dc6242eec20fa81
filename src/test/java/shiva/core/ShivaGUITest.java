/*
 * Checks Main's exit path with the program marked as launched. Closing the main window must run
 * the registered exit actions and dispose the window. An exit action that removes itself while the
 * actions are running must not cause the next action to be skipped.
 */
package shiva.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;

import org.junit.Test;

import shiva.interfaces.SystemExitAction;

public class ShivaGUITest {
    @Test
    public void closingTheMainWindowGoesThroughExit() throws Exception {
        ShivaGUI gui = new ShivaGUI(Main.GUI_RC);
        gui.pack();
        Main.gui = gui;
        // launched, exit disposes the window instead of stopping the VM
        Main.setLaunched(true);
        final boolean[] asked = new boolean[1];
        Main.addExitAction(() -> asked[0] = true);
        gui.dispatchEvent(new WindowEvent(gui, WindowEvent.WINDOW_CLOSING));
        // Polls every 50 ms, at most 600 times (about 30 seconds), because disposal can happen
        // after dispatchEvent returns.
        for (int n = 0; n < 600 && gui.isDisplayable(); n++)
            Thread.sleep(50);
        assertTrue(asked[0]);
        assertFalse(gui.isDisplayable());
    }

    @Test
    public void anExitActionThatRemovesItselfLetsTheNextOneRun() {
        Main.setLaunched(true);
        final SystemExitAction[] once = new SystemExitAction[1];
        once[0] = () -> { Main.removeExitAction(once[0]); return true; };
        final boolean[] asked = new boolean[1];
        // the later action cancels the exit, so no window is disposed
        SystemExitAction veto = () -> !(asked[0] = true);
        Main.addExitAction(once[0]);
        Main.addExitAction(veto);
        try {
            Main.exit();
        } finally {
            // The veto is removed even if exit throws, so later tests can exit; the once action
            // has already removed itself.
            Main.removeExitAction(veto);
        }
        assertTrue(asked[0]);
    }
}
