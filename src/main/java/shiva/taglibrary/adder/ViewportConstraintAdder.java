/*
 * Docks a view into a viewport while CookXml decodes a layout. The view's parent must be a
 * constraint object holding a region and an optional percent, and that constraint's own parent
 * must be the viewport. Returning false leaves the child for other adders, and one shared instance
 * serves all calls.
 */
package shiva.taglibrary.adder;

import cookxml.core.DecodeEngine;
import cookxml.core.adder.Adder;
import cookxml.core.exception.AdderException;

import org.flexdock.docking.DockingManager;
import org.flexdock.view.View;
import org.flexdock.view.Viewport;

import shiva.taglibrary.helper.ViewportConstraint;

public class ViewportConstraintAdder implements Adder {
    private static final Adder s_instance = new ViewportConstraintAdder();
    public static Adder getInstance() {
        return s_instance;
    }

    private ViewportConstraintAdder() {
    }

    public boolean add(String parentTag, Object parent, Object child, DecodeEngine decodeEngine) throws AdderException {
        if (parent == null || !(parent instanceof ViewportConstraint)) {
            return false;
        }

        if (child == null || !(child instanceof View)) {
            return false;
        }

        // The viewport is two levels up, because the constraint element sits between it and the
        // view, so it is fetched through the engine.
        Object grandfather = decodeEngine.getParent(parent);
        if (grandfather == null || !(grandfather instanceof Viewport)) {
            return false;
        }
        View view = (View) child;
        Viewport viewport = (Viewport) grandfather;
        ViewportConstraint vc = (ViewportConstraint) parent;
        String whichRegion = getDockingRegion(vc.region);

        // Without a percent the view docks with no split size given; otherwise the percent goes to
        // DockingManager as a float.
        if (vc.percent == null) {
            viewport.dock((org.flexdock.docking.Dockable) view, whichRegion);
        } else {
            DockingManager.dock(view, viewport, whichRegion, vc.percent.floatValue());
        }
        return true;
    }

    /**
     * Matching ignores case, so "West" gives "WEST"; null or an unknown name falls back to
     * "CENTER".
     */
    private static String getDockingRegion(String str) {
        if ("east".equalsIgnoreCase(str)) {
            return "EAST";
        }
        if ("north".equalsIgnoreCase(str)) {
            return "NORTH";
        }
        if ("west".equalsIgnoreCase(str)) {
            return "WEST";
        }
        if ("south".equalsIgnoreCase(str)) {
            return "SOUTH";
        }
        if ("center".equalsIgnoreCase(str)) {
            return "CENTER";
        }
        return "CENTER";
    }

}
