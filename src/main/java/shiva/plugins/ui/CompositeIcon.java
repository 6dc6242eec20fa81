/*
 * Icon that lays its added icons side by side from left to right, in the order they were added.
 * Its width is the sum of their widths and its height is the tallest one's. Every child is painted
 * at the same y, so shorter icons line up at the top. With no icons it is 0 by 0 and paints
 * nothing.
 */
package shiva.plugins.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.Icon;

public class CompositeIcon implements Icon {
    private LinkedList m_icons = new LinkedList();

    public void addIcon(Icon icon) {
        m_icons.add(icon);
    }

    public int getIconHeight() {
        int height = 0;
        for (Iterator iter = m_icons.iterator(); iter.hasNext();) {
            height = Math.max(((Icon) iter.next()).getIconHeight(), height);
        }
        return height;
    }

    public int getIconWidth() {
        int width = 0;
        for (Iterator iter = m_icons.iterator(); iter.hasNext();) {
            width += ((Icon) iter.next()).getIconWidth();
        }
        return width;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        int width = 0;
        for (Iterator iter = m_icons.iterator(); iter.hasNext();) {
            Icon icon = (Icon) iter.next();
            icon.paintIcon(c, g, x + width, y);
            width += icon.getIconWidth();
        }
    }
}
