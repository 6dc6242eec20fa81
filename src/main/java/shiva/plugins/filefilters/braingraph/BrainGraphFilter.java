/*
 * Makes one shared read filter that accepts BrainGraphDoc documents, built from Main.docManager
 * when the class loads; start() registers it with the document manager.
 */
package shiva.plugins.filefilters.braingraph;

import shiva.braingraph.BrainGraphDoc;
import shiva.core.Main;
import shiva.interfaces.ShivaPlugin;
import shiva.io.ClassDocFilter;
import shiva.io.DocManager;

/**
 * Read filter that accepts all <TT>BrainGraphDoc</TT> file types.
 */
public class BrainGraphFilter extends ClassDocFilter  implements ShivaPlugin
{
	public static final String	PLUGIN_DESCRIPTION = "All BrainGraph files";
	public static final String s_about = "All BrainGraph files";
	public static final String[] s_exts = {".bgx, *.ilf etc"};

	/** Shared instance */
	private static final BrainGraphFilter s_instance = new BrainGraphFilter(Main.docManager);

	public static BrainGraphFilter getInstance()
	{
		return s_instance;
	}

	public static void start()
	{

			// Only the read-filter list gets this instance; no write filter is added here.
			Main.docManager.addReadFilter(s_instance);

	}

	private BrainGraphFilter(DocManager docMan)
	{
		super(docMan, BrainGraphDoc.class,s_about, s_exts);
	}

}
