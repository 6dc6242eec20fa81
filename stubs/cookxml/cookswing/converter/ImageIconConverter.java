// Replacement of the cookxml library for this build, written from the project's callers only.
package cookxml.cookswing.converter;

import cookxml.core.DecodeEngine;
import cookxml.core.converter.Converter;

import java.net.URL;

import javax.swing.ImageIcon;

/** A classpath resource path to an ImageIcon; null (reported) when missing. */
public class ImageIconConverter implements Converter {
	private static final ImageIconConverter s_instance = new ImageIconConverter();

	public static ImageIconConverter getInstance() {
		return s_instance;
	}

	public Object convert(String value, DecodeEngine decodeEngine) {
		URL url = decodeEngine.getResource(value.trim());
		if (url == null) {
			System.err.println("cookxml: icon not found: " + value);
			return null;
		}
		return new ImageIcon(url);
	}
}
