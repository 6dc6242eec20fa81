/*
 * Maps URI schemes to SchemeHandler instances and opens documents through them, from a URI given
 * directly or one picked in its own OpenURIDialog. open() shows the dialog and forwards an
 * approved URI to openURI(), which looks up the handler by scheme and reports the outcome as a
 * status message or a warning.
 */
package shiva.net;

import java.awt.Component;
import java.io.IOException;
import java.net.URI;
import java.util.Hashtable;

import shiva.core.Main;
import shiva.io.Document;

public class URIDocManager {
	private Hashtable m_schemeHandlerMap = new Hashtable();
	private final OpenURIDialog m_openDialog;

	// -- constructor --

	public URIDocManager() {
		m_openDialog = new OpenURIDialog(this);
	}

	// -- public --

	public SchemeHandler setSchemeHandler(String scheme, SchemeHandler handler) {
		// Registering a scheme again replaces its handler and returns the previous one, or null if
		// there was none.
		SchemeHandler oldHandler = (SchemeHandler)m_schemeHandlerMap.get(scheme);
		m_schemeHandlerMap.put(scheme, handler);
		return oldHandler;
	}

	public Document open(Component parent, Class docClass, Hashtable properties) throws IOException {
		int returnVal = m_openDialog.open();
		if (returnVal == OpenURIDialog.CANCEL_OPTION) {
			return null;
		}
		URI uri = m_openDialog.getURI();
		return openURI(uri, docClass, properties);
	}

	public Document openURI(URI uri, Class docClass, Hashtable properties) throws IOException {

		// Handlers always receive a non-null table, so callers may pass null.
		if (properties == null) {
			properties = new Hashtable();
		}

		boolean success = false;
		try {
			String scheme = uri.getScheme();
			if (scheme == null) {
				throw new IllegalArgumentException("Invalid uri: " + uri);
			}
			SchemeHandler handler = (SchemeHandler)m_schemeHandlerMap.get(scheme);
			if (handler == null) {
				throw new IOException("Unknown scheme for uri: " + uri);
			}
			Document doc = handler.open(uri, docClass, properties);
			if (doc != null) {
				success = true;
			}
			return doc;
		} finally {
			// This runs on every path: a null document or any thrown exception counts as failure
			// and triggers the warning before the exception propagates.
			if (success == true) {
				Main.setStatus(uri + " opened successfully.");
			} else {
				Main.warn(uri + " opening failed.  Please check the log window for more information.");
			}
		}
	}
}
