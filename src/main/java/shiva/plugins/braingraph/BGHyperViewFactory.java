/*
 * Creates hyperbolic views with no document yet, showing a synthetic root above the top-level
 * labels.
 */
package shiva.plugins.braingraph;

import shiva.plugins.braingraph.hypertree.BGHyperView;

public class BGHyperViewFactory implements BrainGraphViewFactory {
    public BrainGraphView createBrainGraphView() {
        return new BGHyperView(null, true);
    }
}
