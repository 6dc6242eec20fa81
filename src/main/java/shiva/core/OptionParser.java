package shiva.core;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import shiva.interfaces.OptionHandler;

/**
 * Options are added by character or string. Options that start with one '-'
 * sign are looked up by their option character. Options that start with '--'
 * are looked up by their option string. Whether an option takes the next
 * command line argument as its parameter is decided by its handler.
 * <p/>
 * Options of a toggle handler that end with '-' are turned off.
 * <p/>
 * Regardless of option, options will be executed in the order given
 * on command line.
 */
public final class OptionParser {
    /**
     * Indexed by the option character, so only characters 0 to 126 fit.
     */
    private final OptionHandler[] m_options = new OptionHandler[127];
    private final Hashtable m_exOptions = new Hashtable();
    private OptionHandler m_defaultHandler;
    /**
     * Lists character options in code order and extended options sorted by name. The handler's
     * toString serves as the description.
     */
    public String toString() {
        String msg = "An option ended with - is turned off.\n";
        msg += "Options:\n";

        for (int i = 0; i < m_options.length; i++) {
            if (m_options[i] != null) {
                msg += "\t" + "-" + ((char)i) + "\t" + m_options[i] + "\n";
            }
        }

        if (m_exOptions.size() != 0) {
            msg += "Extended Options:\n";

            Set keySet = new TreeSet(m_exOptions.keySet());

            for (Iterator iter = keySet.iterator(); iter.hasNext();) {
                Object optionStr = iter.next();
                msg += "\t" + "--" + optionStr + "\t" + m_exOptions.get(optionStr) +
                       "\n";
            }
        }

        return msg;
    }
    public void addOption(char optionChar, OptionHandler handler) {
        m_options[optionChar] = handler;
    }

    /**
     * A toggle handler is also stored under the name plus '-'. So "--verbose-" finds the same
     * handler, and parseOption turns it off.
     */
    public void addOptionEx(String optionStr, OptionHandler handler) {
        m_exOptions.put(optionStr, handler);

        /* if handler is turned on/off, add extra option for the negation */
        if (handler.isToggleOption()) {
            m_exOptions.put(optionStr + '-', handler);
        }
    }

    /**
     * Arguments are consumed left to right. A handler that needs a parameter takes the next
     * argument whole, even if it starts with '-': "-o -x" gives -o the parameter "-x".
     */
    public void parseOption(String[] args) {
        int i = 0;
        String optionStr;
        String option;

        for (i = 0; i < args.length;) {
            option = args[i];

            if (option.startsWith("-")) {
                OptionHandler handler;
                i++;

                // scan the option list to find an option
                boolean on = true;

                if (option.startsWith("--")) {
                    optionStr = option.substring(2);
                    handler = (OptionHandler)m_exOptions.get(optionStr);
                } else {
                    // Only the first character after '-' picks the handler. The rest stays in
                    // optionStr for the toggle check, so "-v-" turns off a toggle registered as
                    // 'v'.
                    optionStr = option.substring(1);

                    // A dash alone, or a character past the table, finds no handler.
                    char optionChar = (optionStr.length() > 0) ? optionStr.charAt(0) : 0;
                    handler = (optionChar < m_options.length) ? m_options[optionChar] : null;
                }

                // Gets the option text without its dashes; the following argument is not consumed.
                if (handler == null) {
                    /* unsupport option, skip */
                    getUnknownOptionErrorHandler().handleOption(on, optionStr);
                    continue;
                }

                if (handler.isToggleOption()) {
                    if (optionStr.endsWith("-")) {
                        on = false;
                        optionStr = optionStr.substring(0, optionStr.length() - 1);
                    }
                }

                String param = null;

                if (handler.needParameter()) {
                    // With no argument left, the missing-parameter handler reports the option name
                    // in place of a parameter.
                    if (i == args.length) {
                        /* missing parameter */
                        handler = getMissingParamErrorHandler();
                        param = optionStr;
                    } else {
                        param = args[i++];
                    }
                }

                handler.handleOption(on, param);
            } else {
                if (m_defaultHandler != null) {
                    m_defaultHandler.handleOption(true, option);
                }

                i++;
            }
        }
    }

    protected OptionHandler m_unknownOptionHandler = new OptionHandler() {
                public boolean isToggleOption() {
                    return false;
                }

                public boolean needParameter() {
                    /* doesn't matter. doesn't need parameter */
                    return false;
                }

                public void handleOption(boolean on, String parameter) {
                    System.err.println("Unknown option: " + parameter);
                }
            };

    protected OptionHandler m_missingParamHandler = new OptionHandler() {
                public boolean isToggleOption() {
                    return false;
                }

                public boolean needParameter() {
                    /* doesn't matter. doesn't need parameter */
                    return false;
                }

                public void handleOption(boolean on, String parameter) {
                    System.err.println("Missing parameter for option: " +
                                   parameter);
                }
            };

    protected OptionHandler m_helpHandler = new OptionHandler() {
                public boolean isToggleOption() {
                    return false;
                }

                public boolean needParameter() {
                    /* doesn't matter. doesn't need parameter */
                    return false;
                }

                // Clears the log manager so the help text reaches the console, then stops the VM.
                public void handleOption(boolean on, String parameter) {
                    Main.setLogManager(null);
                    System.out.println(OptionParser.this);
                    System.exit(0);
                }

                public String toString() {
                    return "this help message";
                }
            };

    /**
     * The handler called for an option that is not registered.
     */
    public OptionHandler getUnknownOptionErrorHandler() {
        return m_unknownOptionHandler;
    }

    public OptionHandler getMissingParamErrorHandler() {
        return m_missingParamHandler;
    }

    public OptionHandler getHelpHandler() {
        return m_helpHandler;
    }

    /**
     * The default handler is called once for each plain command line argument
     * that is not an option, with that argument as its parameter.
     */
    public OptionHandler getDefaultHandler() {
        return m_defaultHandler;
    }

    public void setDefaultHandler(OptionHandler handler) {
        m_defaultHandler = handler;
    }
}
