// Replacement of the cookxml library for this build, written from the project's callers only.
package cookxml.cookswing.converter;

import cookxml.core.DecodeEngine;
import cookxml.core.converter.Converter;

import javax.swing.KeyStroke;

/** KeyStroke.getKeyStroke syntax, e.g. "ctrl O". */
public class KeyStrokeConverter implements Converter {
	private static final KeyStrokeConverter s_instance = new KeyStrokeConverter();

	public static KeyStrokeConverter getInstance() {
		return s_instance;
	}

	public Object convert(String value, DecodeEngine decodeEngine) {
		return KeyStroke.getKeyStroke(value.trim());
	}
}
