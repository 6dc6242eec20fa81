/*
 * Hosts whichever graph view the user picks in a combo box and acts as a view itself. The Swing
 * layout comes from an XML resource decoded at construction. The combo's action finds the chosen
 * factory and calls changeView, which tears down the old view and installs a new one. The document
 * and click listeners live on the panel, so each new view gets the current document and the
 * panel's one forwarding listener.
 */
package shiva.plugins.braingraph;

import cookxml.cookswing.CookSwing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import shiva.braingraph.BrainGraphDoc;
import shiva.braingraph.BrainLabel;
import shiva.braingraph.event.BrainLabelEvent;
import shiva.braingraph.event.BrainLabelEventListener;
import shiva.ui.MapListModel;
import shiva.ui.MappedData;

public class BrainGraphPanel extends JPanel implements BrainGraphView {

    private static final String XML_RC = "shiva/plugins/braingraph/braingraphpanel.xml";

    /**
     * holds the values that get shown in the GUI, aslo phases between the GUI and
     * the real values through a "dictionary"
     */
    private MapListModel gui_model;

    private BrainGraphViewFactory m_factory;
    private BrainGraphView m_view;
    private BrainGraphDoc m_doc;

    /**
     * Listeners are kept here rather than on the views, so they survive view switches.
     */
    private final LinkedList m_listenerList = new LinkedList();
    /**
     * This is the one listener registered on each view; it relays that view's clicks to
     * m_listenerList.
     */
    private final BrainLabelEventListener m_nodeEventListener
            = new BrainLabelEventListener() {
        public void nodeClicked(BrainLabelEvent e) {
            fireBrainLabelEvent(e);
        }
    };

    /**
     * React to a change in the viewer combo box
     */
    private ActionListener gui_viewChangeAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            JComboBox cb = (JComboBox) e.getSource();
            Object selectedItem = cb.getSelectedItem();
            if (selectedItem == null) {
                return;
            }

            // Items are MappedData whose key is the factory key; an empty selection or an
            // unregistered key leaves the current view in place.
            BrainGraphViewFactory factory = BrainGraphViewManager.getViewFactory((String) ((MappedData)selectedItem).key);
            if (factory == null) {
                return;
            }

            changeView(factory);
        }
    };


    public BrainGraphPanel() {
        gui_model = new MapListModel
                ( // use key data as the values that the GUI shows
                        BrainGraphViewManager.getViewFactoryNames()
                );

        // Load the .xml file
        ClassLoader myLoader = this.getClass().getClassLoader();
        CookSwing cs = new CookSwing(this, myLoader);
        cs.xmlDecode(XML_RC);

        // Select the default view in the combo box
        String key = BrainGraphViewManager.getDefaultViewFactoryKey();
        // Preselects the default factory's entry in the combo model.
        String name = BrainGraphViewManager.getViewFactoryName(key);
        MappedData data = new MappedData(key, name);
        gui_model.setSelectedItem(data);

        // Builds a default view if none was installed by this point. m_factory stays unset, so a
        // later changeView with any factory, the default included, replaces it.
        if (m_view == null) {
            BrainGraphViewFactory factory = BrainGraphViewManager.getDefaultViewFactory();
            if (factory != null) {
                m_view = factory.createBrainGraphView();
            }
        }
    }

    /**
     * Reselecting the current factory does nothing. The old view is detached before the new view
     * is created: its document is cleared so it drops its document listeners, then the forwarder
     * and the component are removed.
     */
    public final void changeView(BrainGraphViewFactory factory) {
        if (m_factory == factory) {
            return;
        }

        BrainGraphView oldView = m_view;
        if (oldView != null) {
            oldView.setDocument(null);
            oldView.removeBrainLabelEventListener(m_nodeEventListener);
            remove((Component)oldView);
        }

        BrainGraphView view = factory.createBrainGraphView();

        m_factory = factory;
        m_view = view;
        setupView(view);
    }

    /**
     * Views must be Components, since they are cast and added at CENTER; invalidate and revalidate
     * make the layout pick up the swap.
     */
    private void setupView(BrainGraphView view) {
        view.setDocument(m_doc);
        view.addBrainLabelEventListener(m_nodeEventListener);
        add((Component) view, BorderLayout.CENTER);

        invalidate();
        revalidate();
    }

    public void setCurrentLabel(BrainLabel label) {
        if (m_view != null) {
            m_view.setCurrentLabel(label);
        }
    }

    /**
     * The document is stored so views that changeView creates later receive it too.
     */
    public void setDocument(BrainGraphDoc doc) {
        m_doc = doc;

        if (m_view != null) {
            m_view.setDocument(doc);
        }
    }

    /**
     * Duplicate registrations are ignored, so each listener hears each click once.
     */
    public void addBrainLabelEventListener(BrainLabelEventListener l) {
        if (m_listenerList.contains(l)) {
            return;
        }

        m_listenerList.add(l);
    }

    public void removeBrainLabelEventListener(BrainLabelEventListener l) {
        m_listenerList.remove(l);
    }

    private void fireBrainLabelEvent(BrainLabelEvent e) {
        Iterator iter = m_listenerList.iterator();
        while (iter.hasNext()) {
            ((BrainLabelEventListener) iter.next()).nodeClicked(e);
        }
    }
}
