package jalriria;

import java.io.File;
import java.io.InputStream;

/**
 * This is the plain Java entry point for this application.
 * <br>
 * Improves control over JVM parameter and classpath.
 */

public final class Start 
{
    /** Dock name option for Mac OS */
    public static final String MAC_OPTION = "-Xdock:name=BrainGraph Editor";
    
    /** The chosen memory usage of the JVM */
    public static final String MEM_USAGE  = "800m";
    
    // last slot is filled with the classpath at startup
    private static String s_jvmOption[] = { "java", "-Xmx"+MEM_USAGE, "-cp", null };
    private static String  s_mainClass = Main.class.getName();
    private static final int s_cpIndex = 3;
    /**
     * Entry point.
     * 
     * @param args Entry parameter, passed on to the application.
     */
    public static void main( final String[] args ) throws Exception
    {
        try 
        {
            String os = System.getProperty("os.name") ;
            boolean isRunningMac = (os != null && os.indexOf("Mac") >= 0) ;
            String classPath = System.getProperty("java.class.path");
            File   dir =  new File(classPath).getParentFile();
            // One slot per JVM option, the main class and each argument, plus one on a Mac, e.g. 4
            // options + 2 args + 1 + 1 = 8 slots.
            String[] cmd = new String[s_jvmOption.length + args.length + 1 + ((isRunningMac) ? 1 : 0)];
            int j=0;
            for (; j<s_jvmOption.length; j++)
                cmd[j] = s_jvmOption[j];
            try
            {
               // Prefers the java binary of the JVM running this launcher.
               cmd[0] = System.getProperty("java.home")+File.separatorChar +
            		    "bin" + File.separatorChar +
            		    File.separatorChar+cmd[0];
            }
            catch (Exception e)
            {
            	// keep the plain "java" command
            }
            if (dir==null)
               dir = new File(".");
            // The child JVM gets the same classpath as this launcher.
            cmd[s_cpIndex] = classPath;
            // The dock option must come before the main class; anything after it is passed to the
            // program as an argument.
            if (isRunningMac)
              cmd[j++] = MAC_OPTION;
            cmd[j++] = s_mainClass;
            for (int i=0; i<args.length; i++)
                cmd[j++] = args[i];
            
            // The child inherits this process's environment and working directory. Its errors are
            // merged into its output, so both are read below and the child never blocks on a full
            // error pipe.
            Process proc = new ProcessBuilder( cmd ).redirectErrorStream( true ).start();
            InputStream input = proc.getInputStream();
            byte[] buffer = new byte[4096];
            int len=0;
            // Copies the child's output and errors to this console, until the child closes them.
            while ( (len = input.read(buffer)) != -1 ) 
            {
                System.out.write(buffer, 0, len);
            }
        } 
        catch( Exception ex ) 
        {
            ex.printStackTrace();
        }
    }
}
