package shiva.util;

/**
 * Keys and default for proxy settings kept under the preferences path PROXY_PREF_PATH. The port
 * falls back to DEF_PROXY_PORT.
 */
public class Constants
{
    /**
     * preferences path for help
     */
    public final static String PROXY_PREF_PATH = "help/settings";
    /**
     * proxy server key
     */
    public final static String PROXY_SERVER_KEY = "proxyHost";
    /**
     * proxy port key
     */
    public final static String PROXY_PORT_KEY = "proxyPort";
    /**
     * boolean -- proxy settings flag key
     */
    public final static String PROXY_SET_KEY = "proxySet";
    /**
     * default proxy port
     */
    public final static int DEF_PROXY_PORT = 80;
}
