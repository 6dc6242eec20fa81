/*
 * Provides one shared log window: a dialog with a read-only text area that collects log text. At
 * start it becomes the program's log manager and registers a show command and a toggle option.
 * Switching the option off while this window is active prints the collected text to standard
 * output. Closing the window clears the command's selection so the two stay in step.
 */
package shiva.tools;

import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

import shiva.core.Main;
import shiva.core.ToggleCommand;
import shiva.interfaces.LogManager;
import shiva.interfaces.OptionHandler;
import shiva.interfaces.ShivaPlugin;

public final class LogManagerImpl extends JDialog implements LogManager, ShivaPlugin {
    /**
     * This is built when the class loads, so the dialog's owner is whatever Main.gui holds at that
     * moment.
     */
    private static final LogManagerImpl m_instance = new LogManagerImpl();
    private final TextArea m_textArea;
    private static final String m_menuPath[] = { "Windows", null };
    private static final String m_menuName = "Log Window";
    public static final String PLUGIN_DESCRIPTION = "Log Manager";
    public static final String m_title = "Log Manager";

    /**
     * Shows or hides the shared dialog to match the toggle's selected state after each action.
     */
    public static ToggleCommand commandShowLog = new ToggleCommand() {
        public void actionPerformed(ActionEvent e) {
            m_instance.setVisible(isSelected());
        }
    };

    public static void start()
    {
        Main.setLogManager(getLogManager());
        Main.addCommand("LogManagerImpl/show", commandShowLog);
        Main.addOption("LogManagerImpl/toggle", m_logOptionHandler);
    }
    
    /**
     * windowClosing disposes the dialog, which raises windowClosed, and the toggle is deselected
     * there so that the next action shows the window again.
     */
    public WindowListener closeAction = new WindowAdapter() {
        public void windowClosing(WindowEvent e) { dispose(); }
        public void windowClosed(WindowEvent e) {
            commandShowLog.setSelected(false);
        }
    };

    private LogManagerImpl() {
        super(Main.gui, m_title);

        m_textArea = new TextArea();
        m_textArea.setEditable(false);
        add(m_textArea);

        GraphicsConfiguration gc = getGraphicsConfiguration();
        Rectangle bounds = gc.getBounds();

        setSize(400, 200);
        // Centres the 400 by 200 window within the screen bounds; on a 1920 by 1080 screen it
        // lands at (760, 440).
        setLocation((bounds.width - getWidth()) / 2, (bounds.height - getHeight()) / 2);
        addWindowListener(closeAction);

        // The shiva package's manifest title, version and vendor, then the Java specification, are
        // logged only when that package is found.
        Package p = Package.getPackage("shiva");
        if (p != null) {
            log(p.getImplementationTitle() + ": " + p.getImplementationVersion() +
                " (" + p.getImplementationVendor() + ")\n");
            log(System.getProperty("java.specification.name") + ": " +
                System.getProperty("java.specification.version") + " (" +
                System.getProperty("java.specification.vendor") + ")\n");
        }
  }

    public void log(String text) {
        m_textArea.append(text);
    }
  
    public void dump() {
        System.out.println(m_textArea.getText());
    }
  
    public static LogManagerImpl getLogManager() { return m_instance; }

    private static OptionHandler m_logOptionHandler = new OptionHandler() {
            public boolean needParameter() { return false; }
            public boolean isToggleOption() { return true; }
            public String toString() { return "turn on/off window based logging"; }
      
            public void handleOption(boolean on, String parameter) {
                LogManager systemLogManager = Main.getLogManager();
                LogManagerImpl thisLogManager = LogManagerImpl.getLogManager();
                // Turning the option on swaps in this window only when another manager is active.
                // Turning it off acts only when this window is active, and it then prints the
                // window's text so nothing logged is lost.
                if (on && (thisLogManager != systemLogManager)) {
                    Main.setLogManager(thisLogManager);
                } else if (!on && (thisLogManager == systemLogManager)) {
                    Main.setLogManager(null);
                    thisLogManager.dump();
                }
            }
        };
}
