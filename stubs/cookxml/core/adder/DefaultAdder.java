// Replacement of the cookxml library for this build, written from the project's callers only.
package cookxml.core.adder;

import cookxml.cookswing.SwingCreator;
import cookxml.core.DecodeEngine;
import cookxml.core.exception.AdderException;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.LayoutManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.Border;

/**
 * Adds Swing children by type (layout, border, menu bar, model, scroll pane view, split pane
 * sides, container children with their constraint); any other pair goes to the parent's public
 * add(X) method whose parameter fits the child (static ones too).
 */
public class DefaultAdder implements Adder {
	private static final DefaultAdder s_instance = new DefaultAdder();

	public static DefaultAdder getInstance() {
		return s_instance;
	}

	public boolean add(String parentTag, Object parent, Object child, DecodeEngine decodeEngine) throws AdderException {
		try {
			return add(parent, child, decodeEngine.getConstraint(child), decodeEngine);
		} catch (Exception ex) {
			throw new AdderException(ex);
		}
	}

	private static boolean add(Object parent, Object child, Object constraint, DecodeEngine engine) throws Exception {
		// gridbagconstraints, constraint and buttongroup elements pass their children to their own parent.
		if (parent instanceof GridBagConstraints || parent instanceof SwingCreator.Constraint) {
			Object c = parent instanceof GridBagConstraints ? ((GridBagConstraints) parent).clone()
				: ((SwingCreator.Constraint) parent).value;
			return add(engine.getParent(parent), child, c, engine);
		}
		if (parent instanceof ButtonGroup) {
			if (child instanceof AbstractButton)
				((ButtonGroup) parent).add((AbstractButton) child);
			Object container = engine.getParent(parent);
			return container == null || add(container, child, constraint, engine);
		}
		if (child instanceof GridBagConstraints || child instanceof ButtonGroup)
			return true;
		if (child instanceof Border)
			return call(parent, "setBorder", child);
		if (child instanceof LayoutManager)
			return call(parent, "setLayout", child);
		if (child instanceof JMenuBar && call(parent, "setJMenuBar", child))
			return true;
		if (child instanceof JPopupMenu && parent instanceof JComponent && !(parent instanceof JMenu)) {
			((JComponent) parent).setComponentPopupMenu((JPopupMenu) child);
			return true;
		}
		if (parent instanceof JScrollPane && child instanceof Component) {
			((JScrollPane) parent).setViewportView((Component) child);
			return true;
		}
		if (parent instanceof JSplitPane && child instanceof Component) {
			if (constraint == null)
				constraint = engine.nextChildIndex(parent) == 0 ? JSplitPane.LEFT : JSplitPane.RIGHT;
			((JSplitPane) parent).add((Component) child, constraint);
			return true;
		}
		if (!(child instanceof Component) && call(parent, "setModel", child))
			return true;
		if (parent instanceof Container && child instanceof Component) {
			if (constraint == null)
				((Container) parent).add((Component) child);
			else
				((Container) parent).add((Component) child, constraint);
			return true;
		}
		return call(parent, "add", child);
	}

	/** Calls the public one-argument method name of target whose parameter fits arg best. */
	static boolean call(Object target, String name, Object arg) throws Exception {
		Method best = null;
		Method[] methods = target.getClass().getMethods();
		for (int i = 0; i < methods.length; ++i) {
			Method m = methods[i];
			if (m.getName().equals(name) && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(arg)
				&& (best == null || best.getParameterTypes()[0].isAssignableFrom(m.getParameterTypes()[0])))
				best = m;
		}
		if (best == null)
			return false;
		best.trySetAccessible();
		try {
			best.invoke(target, new Object[] { arg });
		} catch (InvocationTargetException ex) {
			throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
		}
		return true;
	}
}
