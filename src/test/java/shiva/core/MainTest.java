/*
 * Starts the whole program through Main.main and drives the WorkSpace menu as a user would. It
 * checks that the brain graph workspace comes up first and that switching to the edit workspace
 * swaps in another menu bar and shows a dock panel. Switching back must restore the first
 * workspace together with its original menu bar object. With no volume loaded, the test also
 * checks that selecting the high resolution toggle leaves it off.
 */
package shiva.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.Test;

import shiva.editworkspace.EditWorkSpace;
import shiva.plugins.jalriria.BrainGraphWorkSpace;
import shiva.windowmanager.ShivaDockPanel;
import shiva.workspace.WorkSpace;
import shiva.workspace.WorkSpaceManager;

/** The program started from start.xml; the workspace menu switches to the edit workspace and back. */
public class MainTest {
    /** Clicks the item of the main window's WorkSpace menu that shows the workspace's toggle. */
    private static void switchTo(final String name) throws Exception {
        // Reading and clicking Swing components happens on the event thread, and invokeAndWait
        // blocks until the click has been handled.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                JMenuBar bar = Main.gui.getJMenuBar();
                for (int i = 0; i < bar.getMenuCount(); i++) {
                    JMenu menu = bar.getMenu(i);
                    if ("WorkSpace".equals(menu.getText()))
                        for (int j = 0; j < menu.getItemCount(); j++) {
                            JMenuItem item = menu.getItem(j);
                            // Items are matched by their button model being the command registered
                            // as "WorkSpace/" + name, not by their text.
                            if (item != null && item.getModel() == Main.getCommand("WorkSpace/" + name)) {
                                item.doClick(0);
                                return;
                            }
                        }
                }
                // Reached only when no WorkSpace menu held a matching item; the error surfaces
                // from invokeAndWait and fails the test.
                throw new AssertionError("no WorkSpace menu item for " + name);
            }
        });
    }

    /**
     * Searches the component tree depth-first for a showing component of the given type. Children
     * that are not showing are skipped along with everything inside them.
     */
    private static boolean shows(Container c, Class type) {
        for (Component child : c.getComponents())
            if (child.isShowing() && (type.isInstance(child) || child instanceof Container && shows((Container) child, type)))
                return true;
        return false;
    }

    @Test
    public void startsOnTheBrainGraphWorkSpaceAndSwitchesFromTheMenu() throws Exception {
        Main.setLaunched(true);
        Main.main(new String[0]);
        WorkSpace graph = WorkSpaceManager.getCurrentWorkSpace();
        assertSame(BrainGraphWorkSpace.getInstance(), graph);
        assertTrue(Main.gui.isShowing());
        JMenuBar graphMenus = Main.gui.getJMenuBar();

        switchTo(EditWorkSpace.WORKSPACE);
        assertSame(EditWorkSpace.getInstance(), WorkSpaceManager.getCurrentWorkSpace());
        assertNotNull(Main.gui.getJMenuBar());
        // A reference comparison: the edit workspace must install a different menu bar object.
        assertTrue(Main.gui.getJMenuBar() != graphMenus);
        assertTrue(shows(Main.gui.getContentPane(), ShivaDockPanel.class));
        // the view is empty: high resolution, like zoom, does nothing, and its toggle stays off
        assertNull(EditWorkSpace.getViewer());
        // With no viewer open, selecting this toggle is expected to leave it unselected.
        ToggleCommand highResolution = (ToggleCommand) Main.getCommand("editWorkSpace/View/setHighResolution");
        highResolution.setSelected(true);
        assertFalse(highResolution.isSelected());

        switchTo(BrainGraphWorkSpace.WORKSPACE);
        assertSame(graph, WorkSpaceManager.getCurrentWorkSpace());
        assertSame(graphMenus, Main.gui.getJMenuBar());
    }
}
