// Replacement of the cookxml library for this build, written from the project's callers only.
package cookxml.core.setter;

import cookxml.core.DecodeEngine;

/** The value names a public static constant of the given class; a plain value is used as is. */
public class ConstantSetter implements Setter {
	private final Class m_class;

	public ConstantSetter(Class constantsClass) {
		m_class = constantsClass;
	}

	public void setAttribute(String tag, Object obj, String attr, String value, DecodeEngine decodeEngine) throws Exception {
		Object v = value;
		try {
			v = m_class.getField(value.trim()).get(null);
		} catch (NoSuchFieldException ex) {
		}
		DefaultSetter.setValue(obj, attr, v, decodeEngine);
	}
}
