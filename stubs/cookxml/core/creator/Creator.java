// Replacement of the cookxml library for this build, written from the project's callers only.
package cookxml.core.creator;

import cookxml.core.DecodeEngine;
import cookxml.core.exception.CookXmlException;
import cookxml.core.exception.CreatorException;

import org.w3c.dom.Element;

/** Makes the object of one element; null skips the element and its subtree. */
public interface Creator {
	Object create(String parentTag, Element elm, Object parentObj, String hint, DecodeEngine decodeEngine)
		throws CreatorException;

	/** Called after the children; the result is the element's final object. */
	Object editFinished(String parentTag, Element elm, Object parentObj, Object obj, DecodeEngine decodeEngine)
		throws CookXmlException;
}
