/*
 * Main application frame, whose widgets are decoded from an XML resource by CookSwing. The
 * constructor then adds an empty center panel and registers an exit action that saves the window
 * size. Later calls swap the center component and attach a tool bar to the north and a status bar
 * to the south. Two static methods keep the internal-browser choice in user preferences.
 */
package shiva.core;

import cookxml.cookswing.CookSwing;
import cookxml.core.CookXml;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.ToolTipManager;

import shiva.commands.CommandExit;
import shiva.interfaces.StatusBar;
import shiva.ui.WindowSizePreference;
import shiva.workspace.WorkSpaceLoader;

public class ShivaGUI extends JFrame {
    private static Color WARNING_COLOR = Color.RED;
    public static final String PREF_SHIVA_GUI = "shivaGui";
    public static final String PREF_INTERNAL_BROWSER = "internalBrowser";
    public static final boolean DEFAULT_USE_INTERNAL_BROWSER = false;
    private JFrame m_parentFrame;
    private StatusBar m_statusBar;
    private Component m_centerComponent;
    private JPanel m_center;

    /**
     * Reads the flag from the "shivaGui" child of this package's user preference node, and returns
     * false if the preferences cannot be read.
     */
    public static boolean isUsingInternalBrowser() {
        try {
            Preferences pref = Preferences.userNodeForPackage(
                                       ShivaGUI.class);
            pref = pref.node(PREF_SHIVA_GUI);

            return pref.getBoolean(PREF_INTERNAL_BROWSER,
                                 DEFAULT_USE_INTERNAL_BROWSER);
        } catch (Exception ex) {
            return false;
        }
    }

    public static void setUsingInternalBrowser(boolean b) {
        try {
            Preferences pref = Preferences.userNodeForPackage(
                                       ShivaGUI.class);
            pref = pref.node(PREF_SHIVA_GUI);
            pref.putBoolean(PREF_INTERNAL_BROWSER, b);
        } catch (Exception e) {
            // preference errors are ignored.
        }
    }

    /**
     * Starts Main.exit on a new thread, so the exit actions, any of which may cancel the exit, run
     * off the thread that delivered the close event.
     */
    public WindowListener windowCloseListener = new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    Thread worker = new Thread() {
                                public void run() {
                                    Main.exit();
                                }
                            };

                    worker.start();
                }
            };

    /**
     * Called from the constructor after the XML is decoded. Registering WindowSizePreference as an
     * exit action ties the saving of the window size to Main.exit.
     */
    private final void init() {
        System.out.println("gui init");
        // use heavy-weight tool tips
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
        /* create empty content pane */
        Container container = getContentPane();
        m_center = new JPanel(new BorderLayout());
        container.add(m_center, BorderLayout.CENTER);

        /* restore window size */
        Main.addExitAction(new WindowSizePreference(getClass(), this));
        System.out.println("gui init finished");
    }

    /**
     * Called by Main.configure after init, so the exit command and the workspace loader are ready
     * before plugins load.
     */
    public void configure() {
        Main.addCommand("ShivaGUI/exit", new CommandExit());
        WorkSpaceLoader.init();
    }

    /**
     * setLocationRelativeTo(null) centers the frame on the screen after decoding.
     */
    public ShivaGUI(String xmlRC) {
        CookXml.setDefaultAccessible(true);
        new CookSwing(this).xmlDecode(xmlRC);

        setLocationRelativeTo(null);
        /* set parent frame */
        m_parentFrame = this;
        init();
    }

    public JFrame getParentFrame() {
        return m_parentFrame;
    }

    public StatusBar getStatusBar() {
        return m_statusBar;
    }

    /**
     * The old component is removed before the new one is added to the center. Calling validate
     * makes the panel lay out the new component at once, and synchronization keeps
     * getCenterComponent consistent with the swap.
     */
    public synchronized void replaceCenterComponent(Component newComponent) {
        if (m_centerComponent != null)
            m_center.remove(m_centerComponent);
        m_centerComponent = newComponent;
        m_center.add(newComponent, BorderLayout.CENTER);

        m_centerComponent.setVisible(true);
        m_center.invalidate();
        m_center.validate();
    }

    public synchronized Component getCenterComponent() {
        return m_centerComponent;
    }

    /**
     * A null tool bar is ignored.
     */
    public void setToolBar(JToolBar toolBar) {
        Container container = this.getContentPane();

        if (toolBar != null) {
            container.add(toolBar, BorderLayout.NORTH);
        }
    }

    /**
     * Passing the current bar does nothing, and passing null removes it. The bar must also be a
     * Component, because it is cast before being added to the south edge.
     */
    public void setStatusBar(StatusBar statusBar) {
        if (m_statusBar == statusBar) {
            return;
        }

        Container container = getContentPane();

        if (m_statusBar != null) {
            container.remove((Component)m_statusBar);
        }

        m_statusBar = statusBar;

        if (statusBar != null) {
            container.add((Component)statusBar, BorderLayout.SOUTH);
        }
    }

    /**
     * The text is also printed to standard error, which Main routes into the log with the "*** "
     * prefix.
     */
    public void warn(String text) {
        if (m_statusBar != null) {
            m_statusBar.setStatus(StatusBar.MESSAGE_WARN, text);
        }

        System.err.println(text);
    }

    /**
     * Unlike warn, the text is dropped when no status bar is set.
     */
    public void setStatus(String text) {
        if (m_statusBar != null) {
            m_statusBar.setStatus(StatusBar.MESSAGE_NORMAL, text);
        }
    }
}
