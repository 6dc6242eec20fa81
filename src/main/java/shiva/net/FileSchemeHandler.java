package shiva.net;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Hashtable;

import shiva.core.Main;
import shiva.interfaces.ShivaPlugin;
import shiva.io.Document;

/**
 * Opens file: URIs through the program's document manager, as if the file had been chosen in a
 * file dialog; registered with Main.urlDocManager when the plugin starts.
 */
public class FileSchemeHandler implements SchemeHandler, ShivaPlugin {
	public static final String PLUGIN_DESCRIPTION = "file: URI handler";

	public static void start() {
		Main.urlDocManager.setSchemeHandler("file", new FileSchemeHandler());
	}

	/**
	 * Without a document class the file type is found from the file, as for command-line files.
	 */
	public Document open(URI uri, Class docClass, Hashtable properties) throws IOException {
		File file = new File(uri);
		if (docClass == null) {
			return Main.docManager.open(file, properties);
		}
		return Main.docManager.open(file, docClass, properties);
	}

	public Object getProperty(String key) {
		return null;
	}

	public String toString() {
		return "file";
	}
}
