/*
 * Static hub of the application. main sends standard output and error into log, then startup runs
 * init (tag library, GUI, document managers), configure (GUI setup, startup plugin script,
 * external plugin scan) and option parsing in that order. After that it shows the GUI on the event
 * thread and runs the registered GUI-show actions there one at a time. Shared static tables hold
 * options, globals, commands and exit actions, and exit consults every exit action before closing.
 */
package shiva.core;

import java.awt.EventQueue;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;

import shiva.commands.CommandOpenURL;
import shiva.interfaces.Command;
import shiva.interfaces.LogManager;
import shiva.interfaces.OptionHandler;
import shiva.interfaces.ProgressReport;
import shiva.interfaces.SystemExitAction;
import shiva.io.DocManager;
import shiva.net.URIDocManager;
import shiva.pluginmanager.ExternalPluginManager;
import shiva.pluginmanager.PluginManager;
import shiva.taglibrary.ShivaTagLibrary;
import shiva.ui.ProgressReportImpl;
import shiva.workspace.WorkSpaceManager;

public final class Main {
    /**
     * Resource passed to PluginManager.start in configure; GUI_RC below is decoded by ShivaGUI,
     * and PLUGIN_DIR is scanned by ExternalPluginManager.
     */
    public static String STARTUP_RC = "shiva/resources/start.xml";
    public static String GUI_RC = "shiva/resources/shivagui.xml";
    public static String PLUGIN_DIR = "shiva_plugins/";
    public static String PERSIST_PREFIX = "shiva";
    public static ShivaGUI gui; /* top level GUI frame */
    public static DocManager docManager;
    public static URIDocManager urlDocManager;
    /**
     * While null, log prints straight to the original standard output.
     */
    public static LogManager logManager = null;
    public static OptionParser optionParser; /* option parser */
    public static ProgressReport progressReport;

    private static boolean s_launched = false;
    /**
     * Captured when the class loads, before main replaces System.out, so log can print without
     * looping back into LogStream and logging itself again.
     */
    private static final PrintStream s_systemOut = System.out;
    private static final Hashtable s_optionPool = new Hashtable();
    private static final Hashtable s_globals = new Hashtable();
    private static LinkedList s_guiShowActionList = new LinkedList();
    private static final LinkedList s_exitActionList = new LinkedList();
    private static final Hashtable s_commandPool = new Hashtable();

    public static boolean isRunningMac = false;

    static { // determine which operating system is being used.
        String os = System.getProperty("os.name");
        if ((os != null) && (os.indexOf("Mac") >= 0)) {
            isRunningMac = true;
        } else {
            isRunningMac = false;
        }
    }

    /**
     * Routes stream output into log. Each write call is decoded with the platform charset and
     * logged with the prefix in front, so standard error text arrives marked with "*** ".
     */
    private static final class LogStream extends OutputStream {
        private final String m_prefix;

        public LogStream(String prefix) {
            m_prefix = prefix;
        }

        public void write(byte[] b) {
            log(m_prefix + new String(b));
        }

        public void write(byte[] b, int off, int len) {
            log(m_prefix + new String(b, off, len));
        }

        public void write(int b) {
            write(new byte[]{(byte)b});
        }
    }

    /**
     * Runs before configure: it creates the option parser and the GUI that configure and startup
     * then use. The help handler goes into Main's option pool under a name, not into the parser
     * itself.
     */
    public static void init() {
        ShivaTagLibrary.start();

        /* create option parser object */
        optionParser = new OptionParser();

        /* register help option */
        addOption("OptionParser/help", optionParser.getHelpHandler());

        /* create GUI */
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
        // The constructor decodes the GUI resource and registers the window-size exit action.
        gui = new ShivaGUI(GUI_RC);
        docManager = new DocManager();
        urlDocManager = new URIDocManager();

        progressReport = ProgressReportImpl.getInstance();
        addCommand("URIDocManager/open", new CommandOpenURL());
    }

    /**
     * Needs gui from init. A failure in the startup script or the plugin scan is printed and
     * startup carries on without the plugins.
     */
    public static void configure() {
        gui.configure();

        try {
            PluginManager.start(STARTUP_RC);
            ExternalPluginManager epm = new ExternalPluginManager(PLUGIN_DIR);
            epm.scan();
        } catch (Throwable t) {
            System.out.println("Startup script loading error:");
            t.printStackTrace();
        }
    }

    public static void main(String[] args) throws Exception {
        /* redirect standard output and error output into log manager */
        PrintStream out = new PrintStream(new LogStream(""));
        System.setOut(out);

        PrintStream err = new PrintStream(new LogStream("*** "));
        System.setErr(err);

        startup(args);
    }

    private static void startup(String[] args) {
        System.out.println("Initializing");
        init();
        System.out.println("Configuring");
        configure();

        /* parse options */
        try {
            // Any argument that is not an option is treated as a file path and opened through
            // docManager.
            optionParser.setDefaultHandler(defaultOptionHandler);

            if (args.length > 0) {
                optionParser.parseOption(args);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Do not run Swing in the main thread
            EventQueue.invokeAndWait( new Runnable() {
                public void run() {
                    try {
                        System.out.println("GUI startup");
                        gui.setVisible(true);
                        WorkSpaceManager.showWorkSpace();
                        System.out.println("Application Started.");
                    } catch (Exception e0) {
                    }
                }
            });

            /* run the actions registered for when the GUI is shown */
            for (Iterator iter = s_guiShowActionList.iterator(); iter.hasNext();) {
                try {
                    final Runnable runnable = (Runnable) iter.next();
                    EventQueue.invokeAndWait( new Runnable() {
                        public void run() {
                            runnable.run();
                        }
                    });
                } catch (Exception e1) {
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static OptionParser getOptionParser() {
        return optionParser;
    }

    /**
     * Falls back to the saved original stdout so output is never lost before a log manager exists,
     * or after the help option clears it.
     */
    public static void log(String text) {
        if (logManager != null) {
            logManager.log(text);
        } else {
            s_systemOut.print(text);
        }
    }

    public static LogManager getLogManager() {
        return logManager;
    }

    /**
     * The previous manager is returned so a caller can put it back later.
     */
    public static LogManager setLogManager(LogManager newManager) {
        LogManager oldManager = logManager;
        logManager = newManager;

        return oldManager;
    }

    /**
     * Without a GUI the status text goes to standard output, which main has already routed into
     * log.
     */
    public static void setStatus(String text) {
        if (gui != null) {
            gui.setStatus(text);
        } else {
            System.out.println(text);
        }
    }

    public static void warn(String text) {
        if (gui != null) {
            gui.warn(text);
        } else {
            System.out.println(text);
        }
    }

    /**
     * Registering a name again replaces its earlier handler.
     */
    public static void addOption(String name, OptionHandler handler) {
        s_optionPool.put(name, handler);
    }

    public static Object getOption(String name) {
        return s_optionPool.get(name);
    }

    public static Set getOptionNames() {
        return s_optionPool.keySet();
    }

    public static Object getGlobal(String key) {
        // The null check is needed because a Hashtable throws on a null key; here a null key reads
        // as no value.
        if (key == null) {
            return null;
        }

        return s_globals.get(key);
    }

    /**
     * If the value is null, then the old value associated with the key will be
     * removed.
     */
    public static void setGlobal(String key, Object value) {
        if (key == null) {
            return;
        }

        if (value == null) {
            s_globals.remove(key);
        } else {
            s_globals.put(key, value);
        }
    }

    /**
     * An action equal to one already registered is not added again, so it runs at most once for
     * each exit.
     */
    public static void addExitAction(SystemExitAction action) {
        synchronized (s_exitActionList) {
            if (!s_exitActionList.contains(action)) {
                s_exitActionList.add(action);
            }
        }
    }

    public static void removeExitAction(SystemExitAction action) {
        synchronized (s_exitActionList) {
            s_exitActionList.remove(action);
        }
    }
    /**
     * Installed by startup as the parser's default handler and called for each plain argument. A
     * path that does not exist is ignored without a message.
     */
    public static OptionHandler defaultOptionHandler = new OptionHandler() {
                public boolean needParameter() {
                    return true;
                }

                public boolean isToggleOption() {
                    return false;
                }

                public void handleOption(boolean on, String parameter) {
                    try {
                        File file = new File(parameter);

                        if (file.exists()) {
                            docManager.open(file, false);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

    public static void addGuiShowAction(Runnable action) {
        synchronized (s_guiShowActionList) {
            s_guiShowActionList.add(action);
        }
    }

    public static void removeGuiShowAction(Runnable action) {
        synchronized (s_guiShowActionList) {
            s_guiShowActionList.remove(action);
        }
    }

    public static void exit() {
        // A copy is run, so actions added or removed meanwhile, by an action too, are safe.
        LinkedList actions;
        synchronized (s_exitActionList) {
            actions = new LinkedList(s_exitActionList);
        }
        for (Iterator iter = actions.iterator(); iter.hasNext();) {
            try {
                // An action that returns false stops the loop and cancels the exit; one that
                // throws is skipped and the next action is still asked.
                boolean b = ((SystemExitAction)iter.next()).doExit();

                /* if an entry returns false, cancel exit */
                if (!b) {
                    return;
                }
            } catch (Exception e) {
            }
        }

        if (s_launched) {
            gui.dispose();
        } else {
            System.exit(0);
        }
    }

    /* when launched, exit disposes the GUI instead of stopping the VM. */
    public static void setLaunched(boolean b) {
        s_launched = b;
    }

    /**
     * Returns null before init has created the GUI.
     */
    public static JFrame getParentFrame() {
        return (gui == null) ? null : gui.getParentFrame();
    }

    public static void addCommand(String name, Command command) {
        s_commandPool.put(name, command);
    }

    /**
     * Returns null for a name that was never registered.
     */
    public static Command getCommand(String name) {
        return (Command)s_commandPool.get(name);
    }
}
