/*
 * Accepts or rejects a candidate by its extension string.
 */
package shiva.net;

public interface URIFilter {
	public boolean canAccept(String extension);
}
