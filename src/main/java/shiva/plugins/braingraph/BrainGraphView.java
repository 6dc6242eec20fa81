/*
 * Contract for swappable views: the panel gives each view a document and a current label, and
 * subscribes to its node clicks.
 */
package shiva.plugins.braingraph;

import shiva.braingraph.BrainGraphDoc;
import shiva.braingraph.BrainLabel;
import shiva.braingraph.event.BrainLabelEventListener;

public interface BrainGraphView {
    public void setCurrentLabel(BrainLabel label);

    public void addBrainLabelEventListener(BrainLabelEventListener l);
    public void removeBrainLabelEventListener(BrainLabelEventListener l);

    public void setDocument(BrainGraphDoc doc);
}
