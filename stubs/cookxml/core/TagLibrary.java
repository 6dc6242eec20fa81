// Replacement of the cookxml library for this build, written from the project's callers only.
package cookxml.core;

import cookxml.core.adder.Adder;
import cookxml.core.converter.Converter;
import cookxml.core.creator.Creator;
import cookxml.core.setter.Setter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Creators per tag, setters per (tag, attribute), adders per parent tag and converters per type.
 * A null tag or attribute is the fallback. Lookups happen per element, so changes made during a
 * decode are seen by the elements that follow.
 */
public class TagLibrary {
	private final Map m_creators = new HashMap();
	private final Map m_setters = new HashMap();
	private final Map m_adders = new HashMap();
	private final Map m_converters = new HashMap();

	public void setCreator(String tag, Creator creator) {
		m_creators.put(tag, creator);
	}

	public void setSetter(String tag, String attr, Setter setter) {
		m_setters.put(tag + "\0" + attr, setter);
	}

	/** Replaces the adders used for the children of tag. */
	public void setAdder(String tag, Adder adder) {
		List list = new ArrayList();
		list.add(adder);
		m_adders.put(tag, list);
	}

	/** Appends an adder tried, in order, for the children of tag. */
	public void addAdder(String tag, Adder adder) {
		List list = (List) m_adders.get(tag);
		if (list == null)
			m_adders.put(tag, list = new ArrayList());
		list.add(adder);
	}

	public void setConverter(Class type, Converter converter) {
		m_converters.put(type, converter);
	}

	protected TagLibrary getParent() {
		return null;
	}

	public Creator getCreator(String tag) {
		Creator c = (Creator) m_creators.get(tag);
		return c != null || getParent() == null ? c : getParent().getCreator(tag);
	}

	/** Most specific first: (tag, attr), (tag, any), (any, any); each through the parent chain. */
	public Setter getSetter(String tag, String attr) {
		Setter s = findSetter(tag + "\0" + attr);
		if (s == null)
			s = findSetter(tag + "\0null");
		return s != null ? s : findSetter("null\0null");
	}

	private Setter findSetter(String key) {
		Setter s = (Setter) m_setters.get(key);
		return s != null || getParent() == null ? s : getParent().findSetter(key);
	}

	/** The adders for children of parentTag, then the fallback adders. */
	public List getAdders(String parentTag) {
		List list = new ArrayList();
		if (parentTag != null)
			collectAdders(parentTag, list);
		collectAdders(null, list);
		return list;
	}

	private void collectAdders(String tag, List list) {
		List l = (List) m_adders.get(tag);
		if (l != null)
			list.addAll(l);
		if (getParent() != null)
			getParent().collectAdders(tag, list);
	}

	public Converter getConverter(Class type) {
		Converter c = (Converter) m_converters.get(type);
		for (Iterator it = m_converters.keySet().iterator(); c == null && it.hasNext();) {
			Class k = (Class) it.next();
			if (type.isAssignableFrom(k))
				c = (Converter) m_converters.get(k);
		}
		return c != null || getParent() == null ? c : getParent().getConverter(type);
	}
}
