package shiva.braingraph.event;

/**
 * Interface to listen BrainLabel Events
 */
public interface BrainLabelEventListener {
  /**
   * Called when the user clicks a label; the event says which label and where.
   */
  void nodeClicked(BrainLabelEvent e);
}
