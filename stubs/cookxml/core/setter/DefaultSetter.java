// Replacement of the cookxml library for this build, written from the project's callers only.
package cookxml.core.setter;

import cookxml.cookswing.converter.ImageIconConverter;
import cookxml.core.DecodeEngine;
import cookxml.core.converter.Converter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

/**
 * Reflective setter: "xxxlistener" attributes add the listener held by the named variable;
 * other attributes call a one-argument setXxx (case-insensitive), else assign a field xxx, with
 * the string converted to the parameter type.
 */
public class DefaultSetter implements Setter {
	private static final DefaultSetter s_instance = new DefaultSetter();
	private static final Object NONE = new Object();
	/** Classes searched for int constant names after the object's own class. */
	private static final Class[] CONSTANTS = { SwingConstants.class, WindowConstants.class,
		ScrollPaneConstants.class, ListSelectionModel.class, JSplitPane.class, GridBagConstraints.class,
		BoxLayout.class, java.awt.FlowLayout.class, TitledBorder.class, BevelBorder.class, JTable.class,
		KeyEvent.class, InputEvent.class, Font.class };

	public static DefaultSetter getInstance() {
		return s_instance;
	}

	public void setAttribute(String tag, Object obj, String attr, String value, DecodeEngine decodeEngine) throws Exception {
		if (attr.toLowerCase().endsWith("listener") && addListener(obj, attr, value, decodeEngine))
			return;
		setValue(obj, attr, value, decodeEngine);
	}

	private static boolean addListener(Object obj, String attr, String value, DecodeEngine engine) throws Exception {
		Object listener = engine.getVariable(value);
		if (listener == null)
			throw new Exception("no listener variable " + value);
		if (obj instanceof JTable && attr.equalsIgnoreCase("listselectionlistener"))
			obj = ((JTable) obj).getSelectionModel();
		Method[] methods = obj.getClass().getMethods();
		for (int i = 0; i < methods.length; ++i) {
			Method m = methods[i];
			if (m.getName().equalsIgnoreCase("add" + attr) && m.getParameterCount() == 1
				&& m.getParameterTypes()[0].isInstance(listener)) {
				invoke(m, obj, listener);
				return true;
			}
		}
		return false;
	}

	/** Sets attr on obj; value is a String to convert or an object used as is. */
	public static void setValue(Object obj, String attr, Object value, DecodeEngine engine) throws Exception {
		List candidates = new ArrayList();
		Method[] methods = obj.getClass().getMethods();
		for (int rank = 0; rank < 6; ++rank) {
			for (int i = 0; i < methods.length; ++i) {
				Method m = methods[i];
				if (m.getParameterCount() == 1 && m.getName().equalsIgnoreCase("set" + attr)
					&& rank(m.getParameterTypes()[0]) == rank && !Modifier.isStatic(m.getModifiers()))
					candidates.add(m);
			}
		}
		for (int i = 0; i < candidates.size(); ++i) {
			Method m = (Method) candidates.get(i);
			Object v = value(value, m.getParameterTypes()[0], obj, engine);
			if (v != NONE) {
				invoke(m, obj, v);
				return;
			}
		}
		Field f = DecodeEngine.findField(obj.getClass(), attr, true);
		if (f != null) {
			Object v = value(value, f.getType(), obj, engine);
			if (v != NONE) {
				f.set(obj, v);
				return;
			}
		}
		throw new Exception(candidates.isEmpty() && f == null ? "no property " + attr + " in "
			+ obj.getClass().getName() : "cannot convert the value");
	}

	private static int rank(Class t) {
		if (t == String.class)
			return 0;
		if (t == int.class || t == Integer.class)
			return 1;
		if (t == char.class || t == Character.class)
			return 3;
		if (t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class)
			return 2;
		return t == Object.class ? 5 : 4;
	}

	private static Object value(Object value, Class type, Object target, DecodeEngine engine) {
		if (value instanceof String)
			return convert((String) value, type, target, engine);
		return value == null || wrap(type).isInstance(value) ? value : NONE;
	}

	private static void invoke(Method m, Object obj, Object arg) throws Exception {
		m.trySetAccessible();
		try {
			m.invoke(obj, new Object[] { arg });
		} catch (InvocationTargetException ex) {
			throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
		}
	}

	/** Converts s to type; returns NONE when it cannot. */
	public static Object convert(String s, Class type, Object target, DecodeEngine engine) {
		try {
			if (type == String.class || type == CharSequence.class)
				return s;
			Converter c = engine.getTagLibrary().getConverter(type);
			if (c != null)
				return c.convert(s, engine);
			Class t = wrap(type);
			if (!type.isPrimitive() && !Number.class.isAssignableFrom(t) && t != Boolean.class
				&& t != Character.class && t != Object.class && t != Comparable.class) {
				Object v = engine.getVariable(s);
				if (type.isInstance(v))
					return v;
			}
			String v = s.trim();
			if (t == Integer.class)
				return Integer.valueOf(intValue(v, target));
			if (t == Boolean.class)
				return "true".equalsIgnoreCase(v) || "false".equalsIgnoreCase(v) ? Boolean.valueOf(v) : NONE;
			if (t == Long.class)
				return Long.valueOf(v);
			if (t == Float.class)
				return Float.valueOf(v);
			if (t == Double.class)
				return Double.valueOf(v);
			if (t == Short.class)
				return Short.valueOf(v);
			if (t == Byte.class)
				return Byte.valueOf(v);
			if (t == Character.class)
				return s.length() == 1 ? Character.valueOf(s.charAt(0)) : NONE;
			if (t == Object.class || t == Number.class || t == Comparable.class) {
				try {
					return Integer.valueOf(v);
				} catch (NumberFormatException ex) {
				}
				try {
					return Double.valueOf(v);
				} catch (NumberFormatException ex) {
				}
				return t == Number.class ? NONE : s;
			}
			if (t == Color.class)
				return color(v);
			if (t == Font.class)
				return Font.decode(v);
			if (t == KeyStroke.class) {
				Object k = KeyStroke.getKeyStroke(v);
				return k != null ? k : NONE;
			}
			if (t.isAssignableFrom(ImageIcon.class))
				return ImageIconConverter.getInstance().convert(v, engine);
			if (t == java.awt.Image.class) {
				ImageIcon icon = (ImageIcon) ImageIconConverter.getInstance().convert(v, engine);
				return icon == null ? null : icon.getImage();
			}
			if (t == java.net.URL.class)
				return new java.net.URL(v);
			if (t == Class.class)
				return Class.forName(v, true, engine.getClassLoader());
			int[] n = ints(v);
			if (t == Dimension.class && n.length == 2)
				return new Dimension(n[0], n[1]);
			if (t == Point.class && n.length == 2)
				return new Point(n[0], n[1]);
			if (t == Insets.class && n.length == 4)
				return new Insets(n[0], n[1], n[2], n[3]);
			if (t == Rectangle.class && n.length == 4)
				return new Rectangle(n[0], n[1], n[2], n[3]);
		} catch (Exception ex) {
		}
		return NONE;
	}

	/** A number, or the name of a public static int constant of the target's class or a common constants class. */
	public static int intValue(String v, Object target) throws Exception {
		try {
			return Integer.decode(v).intValue();
		} catch (NumberFormatException ex) {
		}
		for (int i = -1; i < CONSTANTS.length; ++i) {
			Class c = i < 0 ? (target == null ? null : target.getClass()) : CONSTANTS[i];
			try {
				if (c != null)
					return c.getField(v).getInt(null);
			} catch (Exception ex) {
			}
		}
		throw new NumberFormatException(v);
	}

	private static Object color(String v) throws Exception {
		if (v.startsWith("#"))
			return new Color(Integer.parseInt(v.substring(1), 16));
		if (v.startsWith("0x") || v.startsWith("0X"))
			return new Color(Integer.parseInt(v.substring(2), 16));
		if (v.indexOf(',') > 0) {
			int[] n = ints(v);
			return n.length == 4 ? new Color(n[0], n[1], n[2], n[3]) : new Color(n[0], n[1], n[2]);
		}
		Field[] fields = Color.class.getFields();
		for (int i = 0; i < fields.length; ++i) {
			if (fields[i].getType() == Color.class && fields[i].getName().equalsIgnoreCase(v))
				return fields[i].get(null);
		}
		return NONE;
	}

	private static int[] ints(String v) {
		String[] parts = v.split(",");
		int[] n = new int[parts.length];
		for (int i = 0; i < n.length; ++i)
			n[i] = Integer.parseInt(parts[i].trim());
		return n;
	}

	private static Class wrap(Class t) {
		if (!t.isPrimitive())
			return t;
		if (t == int.class)
			return Integer.class;
		if (t == boolean.class)
			return Boolean.class;
		if (t == long.class)
			return Long.class;
		if (t == float.class)
			return Float.class;
		if (t == double.class)
			return Double.class;
		if (t == char.class)
			return Character.class;
		if (t == short.class)
			return Short.class;
		return t == byte.class ? Byte.class : Void.class;
	}
}
