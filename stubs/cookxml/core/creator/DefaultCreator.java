// Replacement of the cookxml library for this build, written from the project's callers only.
package cookxml.core.creator;

import cookxml.core.DecodeEngine;
import cookxml.core.exception.CreatorException;

import java.lang.reflect.Constructor;

import org.w3c.dom.Element;

/** Instantiates a class with its no-arg constructor. */
public class DefaultCreator implements Creator {
	private final Class m_class;

	private DefaultCreator(Class cls) {
		m_class = cls;
	}

	public static Creator getCreator(Class cls) {
		return new DefaultCreator(cls);
	}

	/** Attributes are always set before the object is added, so the order flag changes nothing here. */
	public static Creator getCreator(Class cls, boolean postOrder) {
		return new DefaultCreator(cls);
	}

	public Object create(String parentTag, Element elm, Object parentObj, String hint, DecodeEngine decodeEngine)
		throws CreatorException {
		try {
			Constructor c = m_class.getDeclaredConstructor();
			c.trySetAccessible();
			return c.newInstance();
		} catch (Exception ex) {
			throw new CreatorException(ex);
		}
	}

	public Object editFinished(String parentTag, Element elm, Object parentObj, Object obj, DecodeEngine decodeEngine) {
		return obj;
	}
}
