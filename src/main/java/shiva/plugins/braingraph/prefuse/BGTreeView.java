/*
 * Shows a BrainGraphDoc's labels as a left-to-right node-link tree drawn with prefuse and keeps
 * the tree in step with the document. setDocument moves four property listeners from the old
 * document to the new one and rebuilds the prefuse Tree through Util. Each listener edits that
 * tree while holding the Visualization's lock, then reruns the single "layout" action, which
 * places the nodes and reassigns colours, strokes and fonts. A click on a node is passed to the
 * registered BrainLabelEventListeners, and setCurrentLabel outlines one node and pans to it.
 */
package shiva.plugins.braingraph.prefuse;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JPanel;

import prefuse.Constants;
import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.ActionList;
import prefuse.action.RepaintAction;
import prefuse.action.assignment.ColorAction;
import prefuse.action.assignment.FontAction;
import prefuse.action.assignment.StrokeAction;
import prefuse.action.layout.graph.NodeLinkTreeLayout;
import prefuse.controls.ControlAdapter;
import prefuse.controls.PanControl;
import prefuse.controls.ToolTipControl;
import prefuse.controls.WheelZoomControl;
import prefuse.controls.ZoomControl;
import prefuse.controls.ZoomToFitControl;
import prefuse.data.Node;
import prefuse.data.Tree;
import prefuse.render.DefaultRendererFactory;
import prefuse.render.EdgeRenderer;
import prefuse.render.LabelRenderer;
import prefuse.util.ColorLib;
import prefuse.util.FontLib;
import prefuse.util.StrokeLib;
import prefuse.visual.VisualItem;
import prefuse.visual.expression.InGroupPredicate;

import shiva.braingraph.BrainGraphDoc;
import shiva.braingraph.BrainLabel;
import shiva.braingraph.event.BrainLabelEvent;
import shiva.braingraph.event.BrainLabelEventListener;
import shiva.plugins.braingraph.BrainGraphView;

/**
 * Left-to-right node-link tree of a BrainGraphDoc drawn with prefuse. The prefuse Tree built by
 * Util follows the document's label events; a click on a label node is reported to the listeners.
 */
public class BGTreeView extends JPanel implements BrainGraphView {
    /**
     * prefuse names a tree's node and edge groups by adding ".nodes" and ".edges" to the tree's
     * group name, so NODES and EDGES must stay in step with TREE.
     */
    private static final String TREE = "tree";
    private static final String NODES = "tree.nodes";
    private static final String EDGES = "tree.edges";

    private BrainGraphDoc m_doc;
    /**
     * Replaced on every setDocument; the listeners and findNode read this field, so it is only
     * swapped or changed while m_vis is locked.
     */
    private Tree m_tree;

    private final Visualization m_vis = new Visualization();
    private final Display m_display = new Display(m_vis);

    /**
     * Holds no nulls and no duplicates, because addBrainLabelEventListener checks for both.
     */
    private final LinkedList m_listeners = new LinkedList();

    private final PropertyChangeListener m_nodeChangeListener
            = new PropertyChangeListener() {
        public void propertyChange (PropertyChangeEvent evt) {
            // The lock keeps tree edits from mixing with a running action; run is called after the
            // lock is released.
            synchronized (m_vis) {
                Util.updateBrainLabel(m_tree, (BrainLabel) evt.getNewValue());
            }
            m_vis.run("layout");
        }
    };

    private final PropertyChangeListener m_nodeAddListener
            = new PropertyChangeListener() {
        public void propertyChange (PropertyChangeEvent evt) {
            synchronized (m_vis) {
                Util.addBrainLabel(m_tree, (BrainLabel) evt.getNewValue());
            }
            m_vis.run("layout");
        }
    };

    /**
     * Util leaves the removed label's node without a parent, so the node is dropped here too.
     */
    private final PropertyChangeListener m_nodeRemoveListener
            = new PropertyChangeListener() {
        public void propertyChange (PropertyChangeEvent evt) {
            // For a removal the event's new value is an array whose first element is the removed
            // label.
            BrainLabel label = (BrainLabel) ((Object[]) evt.getNewValue())[0];
            synchronized (m_vis) {
                Util.removeBrainLabel(m_tree, label);
                // The label is found again after Util has detached it, which needs the node to
                // still hold its BRAINLABEL value.
                Node node = findNode(label);
                if (node != null) {
                    m_tree.removeNode(node);
                }
            }
            m_vis.run("layout");
        }
    };

    /**
     * The event's old value is the label whose parent changed.
     */
    private final PropertyChangeListener m_nodeParentChangedListener
            = new PropertyChangeListener() {
        public void propertyChange (PropertyChangeEvent evt) {
            synchronized (m_vis) {
                Util.updateParentForBrainLabel(m_tree, (BrainLabel) evt.getOldValue());
            }
            m_vis.run("layout");
        }
    };

    public BGTreeView() {
        super(new BorderLayout());

        // Each node shows the text in its Util.TAG field.
        LabelRenderer nodeRenderer = new LabelRenderer(Util.TAG);
        nodeRenderer.setRoundedCorner(8, 8);
        m_vis.setRendererFactory(new DefaultRendererFactory(nodeRenderer,
                new EdgeRenderer(Constants.EDGE_TYPE_CURVE)));

        // A node's fill comes from its Util.COLOR value, and a node without a colour is white.
        ColorAction fill = new ColorAction(NODES, VisualItem.FILLCOLOR) {
            public int getColor(VisualItem item) {
                Color color = (Color) item.get(Util.COLOR);
                return ColorLib.color(color == null ? Color.white : color);
            }
        };
        // The current label is outlined in thick red.
        InGroupPredicate current = new InGroupPredicate(Visualization.FOCUS_ITEMS);
        // Every node gets a gray outline, and the node in the focus group gets red.
        ColorAction stroke = new ColorAction(NODES, VisualItem.STROKECOLOR, ColorLib.gray(100));
        stroke.add(current, ColorLib.rgb(255, 0, 0));
        // Only the focus node gets the wider stroke of 3.
        StrokeAction width = new StrokeAction(NODES);
        width.add(current, StrokeLib.getStroke(3));

        ActionList layout = new ActionList();
        // Roughly 50 between depth levels, 5 between siblings and 20 between subtrees.
        layout.add(new NodeLinkTreeLayout(TREE, Constants.ORIENT_LEFT_RIGHT, 50, 5, 20));
        layout.add(fill);
        layout.add(stroke);
        layout.add(width);
        // Dark fills get white text.
        layout.add(new ColorAction(NODES, VisualItem.TEXTCOLOR) {
            public int getColor(VisualItem item) {
                Color color = (Color) item.get(Util.COLOR);
                // The weights 3, 6 and 1 add to 10, so 1280 is a brightness of 128 times 10. Pure
                // blue gives 255 and is dark, so its text is white. Yellow gives 765 + 1530 = 2295
                // and gets black text.
                boolean dark = color != null
                        && color.getRed() * 3 + color.getGreen() * 6 + color.getBlue() < 1280;
                return ColorLib.gray(dark ? 255 : 0);
            }
        });
        layout.add(new FontAction(NODES, FontLib.getFont("Tahoma", 13)));
        layout.add(new ColorAction(EDGES, VisualItem.STROKECOLOR, ColorLib.gray(150)));
        // Runs last, so the display is repainted once the positions and colours above are set.
        layout.add(new RepaintAction());
        m_vis.putAction("layout", layout);

        m_display.setHighQuality(true);
        m_display.addControlListener(new PanControl());
        m_display.addControlListener(new ZoomControl());
        m_display.addControlListener(new WheelZoomControl());
        m_display.addControlListener(new ZoomToFitControl());
        m_display.addControlListener(new ToolTipControl(Util.DESCRIPTION));
        m_display.addControlListener(new ControlAdapter() {
            public void itemClicked(VisualItem item, MouseEvent e) {
                // Clicks on edges are ignored.
                if (!item.isInGroup(NODES)) {
                    return;
                }
                BrainLabelEvent event = new BrainLabelEvent(BGTreeView.this, e,
                        (BrainLabel) item.get(Util.BRAINLABEL));
                // The copy lets a listener add or remove listeners while the event is being
                // delivered.
                Iterator iter = new LinkedList(m_listeners).iterator();
                while (iter.hasNext()) {
                    ((BrainLabelEventListener) iter.next()).nodeClicked(event);
                }
            }
        });
        add(m_display, BorderLayout.CENTER);

        // The "tree" group has to exist before anything else touches the view, so the constructor
        // builds it the same way a later document would.
        setDocument(null);
    }

    public void setDocument(BrainGraphDoc doc) {
        BrainGraphDoc oldDoc = m_doc;
        m_doc = doc;

        // The old document must stop sending events, or it would go on editing the tree that
        // belongs to the new document.
        if (oldDoc != null) {
            oldDoc.removePropertyChangeListener(BrainGraphDoc.PROP_LABEL_CHANGED, m_nodeChangeListener);
            oldDoc.removePropertyChangeListener(BrainGraphDoc.PROP_LABEL_ADDED, m_nodeAddListener);
            oldDoc.removePropertyChangeListener(BrainGraphDoc.PROP_LABEL_REMOVED, m_nodeRemoveListener);
            oldDoc.removePropertyChangeListener(BrainGraphDoc.PROP_PARENT_CHANGED, m_nodeParentChangedListener);
        }

        if (doc != null) {
            doc.addPropertyChangeListener(BrainGraphDoc.PROP_LABEL_CHANGED, m_nodeChangeListener);
            doc.addPropertyChangeListener(BrainGraphDoc.PROP_LABEL_ADDED, m_nodeAddListener);
            doc.addPropertyChangeListener(BrainGraphDoc.PROP_LABEL_REMOVED, m_nodeRemoveListener);
            doc.addPropertyChangeListener(BrainGraphDoc.PROP_PARENT_CHANGED, m_nodeParentChangedListener);
        }

        synchronized (m_vis) {
            m_tree = Util.toTree(doc);
            // prefuse will not register a group name that is already in use, so the old tree's
            // group is removed before the new tree is added.
            m_vis.removeGroup(TREE);
            m_vis.addTree(TREE, m_tree);
        }
        m_vis.run("layout");
    }

    public void addBrainLabelEventListener(BrainLabelEventListener l) {
        // A null listener or one already in the list is ignored.
        if (l != null && !m_listeners.contains(l)) {
            m_listeners.add(l);
        }
    }

    public void removeBrainLabelEventListener(BrainLabelEventListener l) {
        m_listeners.remove(l);
    }

    /**
     * Outlines the label's node and pans it to the middle of the view.
     */
    public void setCurrentLabel(BrainLabel label) {
        // A null label, or one whose node is not in the tree, leaves the current outline and view
        // as they were.
        if (label == null) {
            return;
        }

        VisualItem item;
        synchronized (m_vis) {
            Node node = findNode(label);
            if (node == null) {
                return;
            }
            item = m_vis.getVisualItem(NODES, node);
            // setTuple replaces everything in the focus group, so only one node is ever outlined.
            m_vis.getFocusGroup(Visualization.FOCUS_ITEMS).setTuple(item);
        }
        // Rerunning the actions applies the red stroke. The pan then uses the item's position from
        // its last layout and moves over 500 ms.
        m_vis.run("layout");
        m_display.animatePanToAbs(new Point2D.Double(item.getX(), item.getY()), 500);
    }

    /**
     * A linear scan that matches labels by identity, not by equals; returns null when no node
     * holds the label.
     */
    private Node findNode(BrainLabel label) {
        Iterator iter = m_tree.nodes();
        while (iter.hasNext()) {
            Node node = (Node) iter.next();
            if (node.get(Util.BRAINLABEL) == label) {
                return node;
            }
        }
        return null;
    }
}
