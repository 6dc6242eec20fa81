// Replacement of the cookxml library for this build, written from the project's callers only.
package cookxml.core.adder;

import cookxml.core.DecodeEngine;
import cookxml.core.exception.AdderException;

/** Calls parent.funcName(child) when parent and child have the given types. */
public class CallFunctionAdder implements Adder {
	private final String m_func;
	private final Class m_parentClass;
	private final Class m_childClass;

	public CallFunctionAdder(String funcName, Class parentClass, Class childClass) {
		m_func = funcName;
		m_parentClass = parentClass;
		m_childClass = childClass;
	}

	public boolean add(String parentTag, Object parent, Object child, DecodeEngine decodeEngine) throws AdderException {
		if (!m_parentClass.isInstance(parent) || !m_childClass.isInstance(child))
			return false;
		try {
			return DefaultAdder.call(parent, m_func, child);
		} catch (Exception ex) {
			throw new AdderException(ex);
		}
	}
}
