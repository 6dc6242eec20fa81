package shiva.ui;

import java.net.URL;

/**
 * Opens a url in the default browser of the host system without JNI,
 * using a platform specific command or class.
 */
public class OpenBrowser
{
    private static final String WIN_CMD = "rundll32 url.dll,FileProtocolHandler";
    private static final String UNIX_PATH = "netscape";
    private static final String UNIX_FLAG = "-remote openURL";

    /** Display specified url in a default browser.
     * @param url Url to be displayed
     */
    public static void displayURL (String url)
    {
        // Windows is checked first; anything that is neither Windows nor Mac takes the Unix path.
        // The success flags returned by the helpers are ignored here.
        if (isWindowsPlatform()) {
            winTryOpenURL (url);
        } else if (isMacPlatform()) {
            macTryOpenURL (url);
        } else {
            unixTryOpenURL (url);
        }
    }

    private static boolean winTryOpenURL (String url)
    {
        try {
            // exec(String) splits the command on whitespace, so the url must contain no spaces.
            String cmd = WIN_CMD + " " + url;
            Runtime.getRuntime().exec (cmd);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private static boolean macTryOpenURL (String url)
    {
        // Reflection lets this compile and load where the Apple classes are absent. NSWorkSpace is
        // tried first, then MRJFileUtils.
        try {
            // code to handle the NSWorkspace class on Mac OS X
            // 1. Get a reference to the shared workspace object.
            Class nsw = Class.forName ("com.apple.cocoa.application.NSWorkSpace");
            Object workspace = nsw.getMethod ("sharedWorkspace").invoke (null);

            // 2. Open a URL
            nsw.getMethod ("openURL", URL.class).invoke (workspace, new URL(url));

            System.out.println ("NSWorkSpace worked.");
            return true;
        } catch (Exception e) {
            try {
                Class mrjFileUtil = Class.forName ("com.apple.mrj.MRJFileUtils");
                mrjFileUtil.getMethod ("openURL",String.class).invoke (null, url);

                System.out.println ("MRJ worked.");
                return true;
            } catch (Exception e1) {
                System.out.println ("No method found for launching system browser.");
                return false;
            }
        }
    }

    private static boolean unixTryOpenURL (String url)
    {
        try {
            //Attempt to use Netscape
            String cmd = UNIX_PATH + " " + UNIX_FLAG + "(" + url + ")";
            // Waits for the remote request to finish before deciding. A nonzero exit starts a new
            // browser instance, which is not waited for.
            Process p = Runtime.getRuntime().exec (cmd);
            // we wait for the process to stop
            int exitCode = p.waitFor();
            if (exitCode!=0) {
                // if Netscape was not open, start Netscape
                cmd = UNIX_PATH + " " + url;
                p = Runtime.getRuntime().exec (cmd);
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean isWindowsPlatform()
    {
        String os = System.getProperty ("os.name");
        if (os!=null && os.startsWith("Windows")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isMacPlatform()
    {
        String os = System.getProperty ("os.name");
        // Matches "Mac" anywhere in the OS name, unlike the Windows prefix test.
        if (os!=null && os.indexOf("Mac")>=0) {
            return true;
        } else {
            return false;
        }
    }

    public static void main(String[] args)
    {
        displayURL ("http://java.sun.com");
    }
}
