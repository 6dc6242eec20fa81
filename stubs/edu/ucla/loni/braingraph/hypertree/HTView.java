/*
 * Every position comes from locate, which scales a node's depth against the model's deepest level
 * to a radius inside half the smaller side less two dot widths, and clicks and tool tips find
 * their node by taking the first place in the model's list within one dot width of the pointer.
 * Painting draws all edges first, then the dots and names, then the red ring round the current
 * node, so each later layer covers the earlier ones.
 */
package edu.ucla.loni.braingraph.hypertree;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JComponent;

import shiva.braingraph.BrainLabel;
import shiva.braingraph.event.BrainLabelEvent;
import shiva.braingraph.event.BrainLabelEventListener;
import shiva.plugins.braingraph.hypertree.BrainGraphHTNode;

/**
 * Stand-in for the hyperbolic tree library of package edu.ucla.loni.braingraph.hypertree, which
 * no registry serves: only the members this program calls. Draws the HTModel's node tree in a
 * disk (edges as lines, nodes as dots in their colour with their names), outlines the current
 * node, shows each node's tool tip, and reports a click on a label node to the node event
 * listeners, making that node the current one.
 */
public class HTView extends JComponent {
    private static final int DOT = 10;

    private final HTModel m_model;
    private final LinkedList m_listeners = new LinkedList();
    private HTModel.Place m_current;

    public HTView(HTModel model) {
        m_model = model;
        setOpaque(true);
        setBackground(Color.white);
        setToolTipText("");
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                HTModel.Place place = placeAt(e.getPoint());
                if (place == null) {
                    return;
                }
                m_current = place;
                repaint();
                if (place.node instanceof BrainGraphHTNode) {
                    BrainLabel label = ((BrainGraphHTNode) place.node).getNode();
                    BrainLabelEvent event = new BrainLabelEvent(HTView.this, e, label);
                    Iterator iter = new LinkedList(m_listeners).iterator();
                    while (iter.hasNext()) {
                        ((BrainLabelEventListener) iter.next()).nodeClicked(event);
                    }
                }
            }
        });
    }

    public void addNodeEventListener(BrainLabelEventListener l) {
        if (!m_listeners.contains(l)) {
            m_listeners.add(l);
        }
    }

    public void removeNodeEventListener(BrainLabelEventListener l) {
        m_listeners.remove(l);
    }

    /** Makes the first node named name the current one; an unknown name changes nothing. */
    public void setCurrentNode(String name) {
        Iterator iter = m_model.getPlaces().iterator();
        while (iter.hasNext()) {
            HTModel.Place place = (HTModel.Place) iter.next();
            if (name != null && name.equals(place.node.getName())) {
                m_current = place;
                repaint();
                return;
            }
        }
    }

    /** @return the name of the current node, or null */
    public String getCurrentNode() {
        return m_current == null ? null : m_current.node.getName();
    }

    public String getToolTipText(MouseEvent e) {
        HTModel.Place place = placeAt(e.getPoint());
        return place == null ? null : place.node.getToolTipText();
    }

    private Point locate(HTModel.Place place) {
        double radius = (Math.min(getWidth(), getHeight()) / 2 - 2 * DOT)
                * place.depth / Math.max(m_model.getMaxDepth(), 1);
        return new Point(getWidth() / 2 + (int) (radius * Math.cos(place.angle)),
                getHeight() / 2 + (int) (radius * Math.sin(place.angle)));
    }

    private HTModel.Place placeAt(Point pt) {
        Iterator iter = m_model.getPlaces().iterator();
        while (iter.hasNext()) {
            HTModel.Place place = (HTModel.Place) iter.next();
            if (locate(place).distance(pt) <= DOT) {
                return place;
            }
        }
        return null;
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.setFont(getFont());

        Iterator iter = m_model.getPlaces().iterator();
        g2.setColor(Color.gray);
        while (iter.hasNext()) {
            HTModel.Place place = (HTModel.Place) iter.next();
            if (place.parent != null) {
                Point a = locate(place.parent);
                Point b = locate(place);
                g2.drawLine(a.x, a.y, b.x, b.y);
            }
        }

        iter = m_model.getPlaces().iterator();
        while (iter.hasNext()) {
            HTModel.Place place = (HTModel.Place) iter.next();
            Point p = locate(place);
            Color color = place.node.getColor();
            g2.setColor(color == null ? Color.black : color);
            g2.fillOval(p.x - DOT / 2, p.y - DOT / 2, DOT, DOT);
            g2.setColor(Color.black);
            g2.drawOval(p.x - DOT / 2, p.y - DOT / 2, DOT, DOT);
            String name = place.node.getName();
            if (name != null) {
                g2.drawString(name, p.x + DOT, p.y + DOT / 2);
            }
        }

        if (m_current != null) {
            Point p = locate(m_current);
            g2.setColor(Color.red);
            g2.setStroke(new BasicStroke(3));
            g2.drawOval(p.x - DOT, p.y - DOT, 2 * DOT, 2 * DOT);
        }
    }
}
