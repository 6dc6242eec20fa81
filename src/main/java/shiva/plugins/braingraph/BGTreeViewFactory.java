/*
 * Creates a new tree view on each call, for registration with the view manager.
 */
package shiva.plugins.braingraph;

import shiva.plugins.braingraph.prefuse.BGTreeView;

public class BGTreeViewFactory implements BrainGraphViewFactory {
    public BrainGraphView createBrainGraphView() {
        return new BGTreeView();
    }
}
