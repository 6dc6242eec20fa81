/*
 * Creates one fresh view per call; the panel calls it on each view switch.
 */
package shiva.plugins.braingraph;

public interface BrainGraphViewFactory {
    public BrainGraphView createBrainGraphView();
}
