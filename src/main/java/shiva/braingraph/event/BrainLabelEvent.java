package shiva.braingraph.event;

import java.awt.event.MouseEvent;

import shiva.braingraph.BrainLabel;

/**
 * An Event that represents a user interaction with a brainLabel in the BrainLabel UI view.
 */
public class BrainLabelEvent {
  private final Object m_source;
  private final BrainLabel m_label;
  private final MouseEvent m_mouseEvent;

  /**
   * Stores the object that fired the event, the raw mouse event and the label it hit, all as
   * given.
   */
  public BrainLabelEvent(Object source, MouseEvent e, BrainLabel label) {
    m_source = source;
    m_label = label;
    m_mouseEvent = e;
  }

  public MouseEvent getMouseEvent() {
    return m_mouseEvent;
  }

  public Object getSource() {
    return m_source;
  }

  public BrainLabel getLabel() {
    return m_label;
  }
}
