package shiva.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.swing.JFrame;

import org.junit.Test;

public class ShivaGUITest {
    @Test
    public void mainWindowClosesThroughExit() {
        ShivaGUI gui = new ShivaGUI(Main.GUI_RC);
        try {
            assertEquals("BrainGraph Editor", gui.getTitle());
            assertTrue(gui.getWidth() > 0 && gui.getHeight() > 0);
            // closing must not hide the frame by itself: Main.exit decides
            assertEquals(JFrame.DO_NOTHING_ON_CLOSE, gui.getDefaultCloseOperation());
            assertTrue(Arrays.asList(gui.getWindowListeners()).contains(gui.windowCloseListener));
        } finally {
            gui.dispose();
        }
    }
}
