/*
 * Contract for opening a Document from a URI; URIDocManager calls the handler registered under the
 * URI's scheme, passing the requested document class and a non-null properties table.
 */
package shiva.net;

import java.io.IOException;
import java.net.URI;
import java.util.Hashtable;

import shiva.io.Document;

public interface SchemeHandler {
	public Document open(URI uri, Class docClass, Hashtable properties) throws IOException;

	public Object getProperty(String key);

	public String toString();
}
