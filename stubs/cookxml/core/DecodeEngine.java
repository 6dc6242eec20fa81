// Replacement of the cookxml library for this build, written from the project's callers only.
package cookxml.core;

import cookxml.core.adder.Adder;
import cookxml.core.creator.Creator;
import cookxml.core.creator.DefaultCreator;
import cookxml.core.setter.Setter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * State of one decode (a new engine per xmlDecode call, so decodes may nest). Per element:
 * creator (or varref) -> reserved attributes -> setters -> add to the parent -> children ->
 * editFinished.
 */
public class DecodeEngine {
	private final CookXml m_cookXml;
	private final Map m_vars = new HashMap();
	private final Map m_properties = new HashMap();
	private final Map m_parents = new IdentityHashMap();
	private final Map m_constraints = new IdentityHashMap();
	private final Map m_childCounts = new IdentityHashMap();
	private boolean m_doAdd;

	DecodeEngine(CookXml cookXml) {
		m_cookXml = cookXml;
	}

	public TagLibrary getTagLibrary() {
		return m_cookXml.getTagLibrary();
	}

	public ClassLoader getClassLoader() {
		return m_cookXml.getClassLoader();
	}

	public URL getResource(String path) {
		return m_cookXml.getResource(path);
	}

	/** "this" is the var object; then names set by var/id in this decode; then fields of the var object. */
	public Object getVariable(String name) {
		if ("this".equals(name))
			return m_cookXml.getVarObj();
		if (m_vars.containsKey(name))
			return m_vars.get(name);
		Object varObj = m_cookXml.getVarObj();
		Field f = varObj == null ? null : findField(varObj.getClass(), name, false);
		try {
			return f == null ? null : f.get(varObj);
		} catch (Exception ex) {
			return null;
		}
	}

	/** Registers the name and writes the var object's field of that name, if there is one. */
	public void setVariable(String name, Object value) {
		m_vars.put(name, value);
		Object varObj = m_cookXml.getVarObj();
		Field f = varObj == null ? null : findField(varObj.getClass(), name, false);
		if (f == null)
			return;
		try {
			f.set(varObj, value);
		} catch (Exception ex) {
			report("cannot set field " + name + ": " + ex);
		}
	}

	public void setProperty(String key, Object value) {
		m_properties.put(key, value);
	}

	public Object getProperty(String key) {
		return m_properties.get(key);
	}

	/** Called from a creator: the current element's object is not added to its parent. */
	public void setDoAdd(boolean doAdd) {
		m_doAdd = doAdd;
	}

	/** The object of the element enclosing obj's element. */
	public Object getParent(Object obj) {
		return m_parents.get(obj);
	}

	/** The constraint attribute given with the child's element, or null. */
	public Object getConstraint(Object child) {
		return m_constraints.get(child);
	}

	/** How many children were added to parent before this call. */
	public int nextChildIndex(Object parent) {
		Integer n = (Integer) m_childCounts.get(parent);
		int i = n == null ? 0 : n.intValue();
		m_childCounts.put(parent, Integer.valueOf(i + 1));
		return i;
	}

	/** Adds child to parentObj with the adders for parentTag, then the fallback adders. */
	public void addChild(String parentTag, Element elm, Object parentObj, Object child) {
		try {
			for (Iterator it = getTagLibrary().getAdders(parentTag).iterator(); it.hasNext();) {
				if (((Adder) it.next()).add(parentTag, parentObj, child, this))
					return;
			}
			report("cannot add " + child.getClass().getName() + " to <" + parentTag + "> "
				+ parentObj.getClass().getName());
		} catch (Throwable ex) {
			report("adding <" + (elm == null ? "?" : elm.getTagName()) + "> to <" + parentTag + ">: " + cause(ex));
		}
	}

	Object decode(String parentTag, Element elm, Object parentObj) {
		String tag = elm.getTagName();
		TagLibrary lib = getTagLibrary();
		Creator creator = null;
		Object obj;
		boolean doAdd;
		try {
			m_doAdd = true;
			String ref = elm.getAttribute("varref");
			if (ref.length() > 0) {
				obj = getVariable(ref);
			} else {
				creator = lib.getCreator(tag);
				if (creator == null && tag.indexOf('.') > 0)
					creator = DefaultCreator.getCreator(Class.forName(tag, true, getClassLoader()));
				if (creator == null) {
					report("unknown tag <" + tag + ">");
					return null;
				}
				obj = creator.create(parentTag, elm, parentObj, null, this);
			}
			doAdd = m_doAdd;
		} catch (Throwable ex) {
			report("creating <" + tag + ">: " + cause(ex));
			cause(ex).printStackTrace();
			return null;
		}
		if (obj == null)
			return null;
		if (obj != parentObj && parentObj != null)
			m_parents.put(obj, parentObj);

		String var = elm.getAttribute("var");
		if (var.length() > 0)
			setVariable(var, obj);
		if (elm.getAttribute("id").length() > 0)
			m_vars.put(elm.getAttribute("id"), obj);
		if (elm.hasAttribute("constraint"))
			m_constraints.put(obj, elm.getAttribute("constraint"));
		NamedNodeMap attrs = elm.getAttributes();
		for (int i = 0; i < attrs.getLength(); ++i) {
			Attr a = (Attr) attrs.item(i);
			String name = a.getName();
			if (name.equals("var") || name.equals("varref") || name.equals("id") || name.equals("constraint")
				|| name.startsWith("xmlns"))
				continue;
			Setter setter = lib.getSetter(tag, name);
			if (setter == null) {
				report("no setter for <" + tag + " " + name + ">");
				continue;
			}
			try {
				setter.setAttribute(tag, obj, name, a.getValue(), this);
			} catch (Throwable ex) {
				report("<" + tag + " " + name + "=\"" + a.getValue() + "\">: " + cause(ex));
			}
		}

		if (doAdd && parentObj != null && !(obj instanceof NoAdd))
			addChild(parentTag, elm, parentObj, obj);

		for (Node n = elm.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element)
				decode(tag, (Element) n, obj);
		}

		if (creator != null) {
			try {
				Object done = creator.editFinished(parentTag, elm, parentObj, obj, this);
				if (done != obj && var.length() > 0)
					setVariable(var, done);
				obj = done;
			} catch (Throwable ex) {
				report("finishing <" + tag + ">: " + cause(ex));
			}
		}
		return obj;
	}

	/** A field by name in cls or its superclasses; non-public ones only after setDefaultAccessible(true). */
	public static Field findField(Class cls, String name, boolean ignoreCase) {
		for (Class c = cls; c != null; c = c.getSuperclass()) {
			Field[] fields = c.getDeclaredFields();
			for (int i = 0; i < fields.length; ++i) {
				Field f = fields[i];
				if (ignoreCase ? f.getName().equalsIgnoreCase(name) : f.getName().equals(name)) {
					if ((Modifier.isPublic(f.getModifiers()) || CookXml.isDefaultAccessible()) && f.trySetAccessible())
						return f;
				}
			}
		}
		return null;
	}

	static Throwable cause(Throwable ex) {
		while ((ex instanceof java.lang.reflect.InvocationTargetException || ex instanceof cookxml.core.exception.CookXmlException)
			&& ex.getCause() != null)
			ex = ex.getCause();
		return ex;
	}

	static void report(String msg) {
		System.err.println("cookxml: " + msg);
	}
}
