// Replacement of the cookxml library for this build, written from the project's callers only.
package cookxml.core.converter;

import cookxml.core.DecodeEngine;

/** Turns an attribute string into a value of the type it is registered for. */
public interface Converter {
	Object convert(String value, DecodeEngine decodeEngine) throws Exception;
}
