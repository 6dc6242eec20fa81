package jalriria;

public class Main 
{
	//%-----------------------------------------------------------------------------
    // EDIT THIS ROUTINE WHEN CREATING A NEW PROJECT
	/**
	 * Path to startup xml file inside classpath.
	 */
	public static String STARTUP_RC = "shiva/resources/start.xml";

	/**
	 * Path to gui xml file inside classpath.
	 */
	public static String GUI_RC     = "shiva/resources/shivagui.xml";
	
	/**
	 * Subdirectory for plugins
	 */
	public static String PLUGIN_DIR    = "jalriria_plugins/";
	
	/**
	 * Persistent folder
	 */
	public static String PERSIST_PREFIX = "jalriria";
	//%-----------------------------------------------------------------------------
	/**
	 * Entry point.
	 */
	public static void main(String[] args) throws Exception
	{
		// Copies this project's resource paths, plugin folder and persistence prefix into the
		// shared core fields before the core entry point runs.
		shiva.core.Main.STARTUP_RC  = STARTUP_RC;
		shiva.core.Main.GUI_RC      = GUI_RC;
		shiva.core.Main.PLUGIN_DIR  = PLUGIN_DIR;
		shiva.core.Main.PERSIST_PREFIX = PERSIST_PREFIX;
		// The skin goes first: decorated-frame defaults only affect frames and dialogs created
		// after the call.
		Skin.start();
		shiva.core.Main.main(args);
	}
}
