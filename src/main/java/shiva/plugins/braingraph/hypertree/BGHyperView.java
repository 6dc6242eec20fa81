/*
 * Shows a label document as a hyperbolic tree. setDocument moves four property listeners from the
 * old document to the new one and calls setup. setup discards the current tree view and builds a
 * new one from the document's visible labels. A label edit only repaints, while added, removed or
 * reparented labels cause a full rebuild. Click listeners are kept in a list so each rebuilt view
 * receives them again.
 */
package shiva.plugins.braingraph.hypertree;

import edu.ucla.loni.braingraph.hypertree.HTModel;
import edu.ucla.loni.braingraph.hypertree.HTNode;
import edu.ucla.loni.braingraph.hypertree.HTView;

import java.awt.BorderLayout;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JPanel;

import shiva.braingraph.BrainGraphDoc;
import shiva.braingraph.BrainLabel;
import shiva.braingraph.event.BrainLabelEventListener;
import shiva.plugins.braingraph.BrainGraphView;

public class BGHyperView extends JPanel
                         implements BrainGraphView {

    private BrainGraphDoc m_doc;

    private HTView m_view;

    /**
     * When true, the tree gets a synthetic root above all visible top-level labels; when false,
     * one visible top-level label becomes the root.
     */
    private boolean m_showingRoot;
    private HTNode m_rootNode;

    private final LinkedList m_listeners = new LinkedList();

    /**
     * Label edits keep the tree's structure, so a repaint is enough.
     */
    private final PropertyChangeListener m_nodeChangeListener
            = new PropertyChangeListener() {
        public void propertyChange (PropertyChangeEvent evt) {
                if (m_view != null) {
                    m_view.repaint();
                }
            }
    };

    /**
     * Structural changes need a new tree, so this listener and the next two rebuild it.
     */
    private final PropertyChangeListener m_nodeParentChangedListener
            = new PropertyChangeListener() {
        public void propertyChange (PropertyChangeEvent evt) {
                setup();
            }
    };

    private final PropertyChangeListener m_nodeAddListener
            = new PropertyChangeListener() {
        public void propertyChange (PropertyChangeEvent evt) {
                setup();
            }
    };

    private final PropertyChangeListener m_nodeRemoveListener
            = new PropertyChangeListener() {
        public void propertyChange (PropertyChangeEvent evt) {
                setup();
            }
    };

    public BGHyperView() {
        this(null);
    }

    public BGHyperView(BrainGraphDoc doc) {
        this(doc, false);
    }

    /**
     * The font set here is copied to each tree view that setup creates.
     */
    public BGHyperView(BrainGraphDoc doc, boolean showingRoot) {
        super(new BorderLayout());

        setFont(new Font("Tahoma", Font.PLAIN, 15));

        m_showingRoot = showingRoot;

        setDocument(doc);
    }

    /**
     * Listeners leave the old document before joining the new one, so the view never reacts to a
     * document it no longer shows; passing null detaches it and empties the panel.
     */
    public void setDocument(BrainGraphDoc doc) {
        BrainGraphDoc oldDoc = m_doc;

        m_doc = doc;

        if (oldDoc != null) {
            oldDoc.removePropertyChangeListener("labelChanged", m_nodeChangeListener);
            oldDoc.removePropertyChangeListener("labelAdded", m_nodeAddListener);
            oldDoc.removePropertyChangeListener("labelRemoved", m_nodeRemoveListener);
            oldDoc.removePropertyChangeListener("parentChanged", m_nodeParentChangedListener);
        }

        if (doc != null) {
            doc.addPropertyChangeListener("labelChanged", m_nodeChangeListener);
            doc.addPropertyChangeListener("labelAdded", m_nodeAddListener);
            doc.addPropertyChangeListener("labelRemoved", m_nodeRemoveListener);
            doc.addPropertyChangeListener("parentChanged", m_nodeParentChangedListener);
        }

        setup();
    }

    /**
     * Builds a tree only when the document has roots; otherwise the panel is left empty. Tree
     * nodes are named by label tag. If building throws, the stack trace is printed and the panel
     * stays empty.
     */
    private void setup() {
        removeAll();

        if (m_doc != null && m_doc.getRoots().size() != 0) {
            HTNode root = BrainGraphHTNode.getHyperTree(m_doc, m_showingRoot);
            m_rootNode = root;
            System.out.println("braingraph root = " + root);

            try {
                HTView view = new HTView(new HTModel(root));
                view.setFont(getFont());

                // A new HTView starts with no listeners, so each stored one is registered on it
                // again.
                Iterator iter = m_listeners.iterator();
                while (iter.hasNext()) {
                    view.addNodeEventListener((BrainLabelEventListener)iter.next());
                }

                m_view = view;
                add(view, BorderLayout.CENTER);
                validate();
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }
    }

    /**
     * @see shiva.plugins.braingraph.BrainGraphView
     */
    public void addBrainLabelEventListener(BrainLabelEventListener l) {
        // Null is ignored. The list keeps one entry per listener for later rebuilds, and the
        // current view gets the listener at once.
        if (l == null) {
            return;
        }

        if (!m_listeners.contains(l)) {
            m_listeners.add(l);
        }

        if (m_view != null) {
            m_view.addNodeEventListener(l);
        }
    }

    /**
     * @see shiva.plugins.braingraph.BrainGraphView
     */
    public void removeBrainLabelEventListener(BrainLabelEventListener l) {
        if (l == null) {
            return;
        }

        m_listeners.remove(l);

        if (m_view != null) {
            m_view.removeNodeEventListener(l);
        }
    }

    public BrainGraphDoc getDocument() {
        return m_doc;
    }

    /**
     * Tree nodes are named by label tag, so the tag selects the node; a null label or a missing
     * view is ignored.
     */
    public void setCurrentLabel(BrainLabel label) {
        if (label == null) {
            return;
        }

        if (m_view != null) {
            m_view.setCurrentNode(label.getTag());
        }
    }
}
