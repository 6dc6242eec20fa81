// Replacement of the cookxml library for this build, written from the project's callers only.
package cookxml.cookswing;

import cookxml.core.DecodeEngine;
import cookxml.core.NoAdd;
import cookxml.core.creator.Creator;
import cookxml.core.exception.CreatorException;
import cookxml.core.setter.DefaultSetter;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.RootPaneContainer;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Element;

/** Creators for the tags whose objects need constructor arguments or depend on the parent. */
public class SwingCreator implements Creator {
	/** Holder of a constraint element: its children are added to its parent with this value. */
	public static class Constraint implements NoAdd {
		public String value;
	}

	public Object create(String parentTag, Element elm, Object parentObj, String hint, DecodeEngine engine)
		throws CreatorException {
		try {
			String tag = elm.getTagName();
			if (tag.equals("separator")) {
				if (parentObj instanceof JMenu || parentObj instanceof JPopupMenu)
					return new JPopupMenu.Separator();
				return parentObj instanceof JToolBar ? new JToolBar.Separator() : new JSeparator();
			}
			if (tag.equals("boxlayout")) {
				Object target = parentObj instanceof RootPaneContainer
					? ((RootPaneContainer) parentObj).getContentPane() : parentObj;
				return new BoxLayout((Container) target, num(elm, "axis", BoxLayout.X_AXIS, engine));
			}
			if (tag.equals("gridlayout"))
				return new GridLayout(num(elm, "rows", 1, engine),
					num(elm, "columns", num(elm, "cols", 0, engine), engine));
			if (tag.equals("emptyborder")) {
				if (elm.hasAttribute("insets")) {
					Object i = DefaultSetter.convert(elm.getAttribute("insets"), java.awt.Insets.class, null, engine);
					return new EmptyBorder((java.awt.Insets) i);
				}
				return new EmptyBorder(num(elm, "top", 0, engine), num(elm, "left", 0, engine),
					num(elm, "bottom", 0, engine), num(elm, "right", 0, engine));
			}
			if (tag.equals("etchedborder"))
				return new EtchedBorder(num(elm, "type", EtchedBorder.LOWERED, engine));
			if (tag.equals("bevelborder"))
				return new BevelBorder(num(elm, "type", BevelBorder.LOWERED, engine));
			if (tag.equals("lineborder")) {
				Object c = elm.hasAttribute("color")
					? DefaultSetter.convert(elm.getAttribute("color"), Color.class, null, engine) : Color.black;
				return new LineBorder((Color) c, num(elm, "thickness", 1, engine));
			}
			if (tag.equals("titledborder"))
				return new TitledBorder("");
			if (tag.equals("glue"))
				return Box.createGlue();
			if (tag.equals("rigidarea"))
				return Box.createRigidArea((Dimension) DefaultSetter.convert(elm.getAttribute("size"),
					Dimension.class, null, engine));
			if (tag.equals("string")) {
				String s = elm.hasAttribute("value") ? elm.getAttribute("value") : elm.getTextContent();
				if (parentObj instanceof JComboBox)
					((JComboBox) parentObj).addItem(s);
				engine.setDoAdd(false);
				return s;
			}
			if (tag.equals("constraint")) {
				Constraint c = new Constraint();
				c.value = elm.getAttribute("value");
				return c;
			}
			// object: any class with a no-arg constructor
			java.lang.reflect.Constructor c = Class.forName(elm.getAttribute("class"), true, engine.getClassLoader())
				.getDeclaredConstructor();
			c.trySetAccessible();
			return c.newInstance();
		} catch (Exception ex) {
			throw new CreatorException(ex);
		}
	}

	private static int num(Element elm, String attr, int def, DecodeEngine engine) throws Exception {
		return elm.hasAttribute(attr) ? DefaultSetter.intValue(elm.getAttribute(attr).trim(), null) : def;
	}

	public Object editFinished(String parentTag, Element elm, Object parentObj, Object obj, DecodeEngine engine) {
		return obj;
	}
}
