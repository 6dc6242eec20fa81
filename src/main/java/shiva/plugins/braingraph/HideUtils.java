/*
 * Marks labels hidden or shown through two properties: one hides the label itself, the other
 * records that its children are hidden. The hide key matches the one tree building checks, so
 * hidden labels drop out of a rebuilt hyperbolic tree.
 */
package shiva.plugins.braingraph;

import java.util.Iterator;

import shiva.braingraph.BrainLabel;

public class HideUtils {
    private static final String PROP_HIDE_LABEL = "hideLabel";
    private static final String PROP_HIDE_LABEL_CHILDREN = "hideLabelChildren";

    /**
     * Recurses through hideLabel, so every descendant is hidden, not just direct children; the
     * label itself stays visible.
     */
    public static void hideLabelChildren(BrainLabel label) {
        label.setProperty(PROP_HIDE_LABEL_CHILDREN, Boolean.TRUE);

        Iterator iter = label.getChildren().iterator();
        while (iter.hasNext()) {
            BrainLabel child = (BrainLabel)iter.next();
            hideLabel(child);
        }
    }

    public static void hideLabel(BrainLabel label) {
        label.setProperty(PROP_HIDE_LABEL, Boolean.TRUE);
        hideLabelChildren(label);
    }

    public static boolean isLabelHidden(BrainLabel label) {
        if (label.getProperty(PROP_HIDE_LABEL) == Boolean.TRUE) {
            return true;
        }

        return false;
    }

    /**
     * Clears only this label's own flag; its descendants keep theirs.
     */
    public static void showLabel(BrainLabel label) {
        label.setProperty(PROP_HIDE_LABEL, null);
    }

    public static void showLabelChildren(BrainLabel label) {
        showLabelDecendents(label, 1);
    }

    /**
     * level counts the generations to reveal: 1 clears the flags of direct children only, 2
     * reaches grandchildren too, and values below 1 act like 1.
     */
    public static void showLabelDecendents(BrainLabel label, int level) {
        label.setProperty(PROP_HIDE_LABEL_CHILDREN, null);

        Iterator iter = label.getChildren().iterator();
        while (iter.hasNext()) {
            BrainLabel child = (BrainLabel)iter.next();
            child.setProperty(PROP_HIDE_LABEL, null);

            if (level > 1) {
                showLabelDecendents(child, level - 1);
            }
        }
    }
}
