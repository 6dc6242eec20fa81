// Replacement of the cookxml library for this build, written from the project's callers only.
package cookxml.core.adder;

import cookxml.core.DecodeEngine;
import cookxml.core.exception.AdderException;

/** Adds a child object to its parent; false means this adder did not handle the pair. */
public interface Adder {
	boolean add(String parentTag, Object parent, Object child, DecodeEngine decodeEngine) throws AdderException;
}
