// Replacement of the cookxml library for this build, written from the project's callers only.
package cookxml.core.setter;

import cookxml.core.DecodeEngine;

/** Ignores the attribute (the creator reads it itself). */
public class DoNothingSetter implements Setter {
	private static final DoNothingSetter s_instance = new DoNothingSetter();

	public static DoNothingSetter getInstance() {
		return s_instance;
	}

	public void setAttribute(String tag, Object obj, String attr, String value, DecodeEngine decodeEngine) {
	}
}
