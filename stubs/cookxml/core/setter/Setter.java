// Replacement of the cookxml library for this build, written from the project's callers only.
package cookxml.core.setter;

import cookxml.core.DecodeEngine;

/** Applies one attribute of an element to the element's object. */
public interface Setter {
	void setAttribute(String tag, Object obj, String attr, String value, DecodeEngine decodeEngine) throws Exception;
}
