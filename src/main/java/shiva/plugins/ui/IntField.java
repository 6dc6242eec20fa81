package shiva.plugins.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/**
 * Field for integers that allows integer values within a certain range, and
 * notifies listeners of value changes.
 */
public final class IntField extends JTextField {
  private int m_value;
  private boolean m_hasRange;
  private int m_low;
  private int m_high;
  private ActionListener m_valueListener;
  
  /**
   * The text is parsed when Enter is pressed.
   */
  private ActionListener m_checkAction = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      parseValue();
    }
  };
  
  /**
   * The text is also parsed when focus leaves, so a typed value is not lost when the user tabs
   * away.
   */
  private FocusListener m_focusListener = new FocusListener() {
    public void focusGained(FocusEvent e) {}
    
    public void focusLost(FocusEvent e) {
      parseValue();
    }
  };
  
  public IntField() {
    this(0);
  }
  
  public IntField(int initValue) {
    // The field is four columns wide.
    super(4);
    
    m_value = initValue;
    setText(m_value+"");
    
    addActionListener(m_checkAction);
    addFocusListener(m_focusListener);
  }
  
  /**
   * Sets a range for the integer.
   *
   * @param low the lower bound
   * @param high the upper bound
   */
  public void setRange(int low, int high) {
    // The current value is not re-checked against the new range.
    m_hasRange = true;
    m_low = low;
    m_high = high;
  }
  
  public void setNoRange() {
    m_hasRange = false;
  }
  
  private final void parseValue() {
    try {
      int value = Integer.parseInt(getText().trim());
      setValue(value);
    } catch(Exception ex) {
      // Unparseable text reverts to the last accepted value without notifying the listener.
      setText(m_value+"");
    }
  }
  
  public void setValue(int value) {
    // Both bounds are inclusive. Out-of-range input restores the previous text.
    if(!m_hasRange || (value>=m_low && value<=m_high)) {
      // The text is rewritten even when the value is unchanged, which normalises input such as "
      // 007" to "7".
      setText(value+"");
      // The listener fires only on an actual change.
      if(m_value!=value) {
        m_value = value;
        fireValueChanged();
      }
    } else
      setText(m_value+"");
  }
  
  public int getValue() {
    return m_value;
  }
  
  /**
   * Notifies the value listener immediately of the current value.
   */
  public void fireValueChanged() {
    // The event id carries the value and the command is null.
    if(m_valueListener!=null)
      m_valueListener.actionPerformed(new ActionEvent(this, m_value, null));
  }
  
  public void setValueListener(ActionListener listener) {
    m_valueListener = listener;
  }
}
