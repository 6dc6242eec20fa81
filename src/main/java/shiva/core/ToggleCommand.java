package shiva.core;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedList;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A command that implements the ButtonModel interface, so it can serve
 * as the model of a toggle button.
 **/
public abstract class ToggleCommand extends ActionCommand implements ButtonModel {
	public static final String COMMAND = "COMMAND";

	private boolean m_armed;
	private boolean m_rollover;
	private boolean m_selected;
	private boolean m_pressed;
	private int m_groupCount;

    /**
     * The command itself is the first action listener, so fireActionPerformed always runs its own
     * actionPerformed before any listeners added later.
     */
    private ActionListener m_actionListener = this;
	private ChangeListener m_changeListener;
	private ItemListener m_itemListener;
    /**
     * The same array is returned by every getSelectedObjects call while selected, so callers must
     * not modify it.
     */
    private final Object[] m_selectedObject = { this };
	private final ChangeEvent m_changeEvent = new ChangeEvent(this);
	/**
	 * Item events are built once and reused for every notification, since their content never
	 * changes.
	 */
	private final ItemEvent m_selectedEvent = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, ItemEvent.SELECTED);
	private final ItemEvent m_deselectedEvent = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, ItemEvent.DESELECTED);

  /**
   * Indicates partial commitment to executing the command.
   * For example, this would happen if a user pressed, but did
   * not release, the mouse button while over a toggle button.
   * @return true if the command is armed, false otherwise
   */
	public boolean isArmed() {
		return m_armed;
	}

  /**
   * Indicates the command is in the rollover state.
   * @return true if the command is rolled over, false otherwise
   */
	public boolean isRollover() {
		return m_rollover;
	}

  /**
   * Indicates the command is selected.
   * @return true if the command is selected, false otherwise
   */
	public boolean isSelected() {
		return m_selected;
	}

  /**
   * Indicates that the button has be pressed but not released.
   * @return true if the button is pressed
   */
	public boolean isPressed() {
		return m_pressed;
	}

	public void addActionListener(ActionListener l) {
        m_actionListener = AWTEventMulticaster.add(m_actionListener, l);
    }

	public void addItemListener(ItemListener l) {
        m_itemListener = AWTEventMulticaster.add(m_itemListener, l);
    }

	public void removeActionListener(ActionListener l) {
		m_actionListener = AWTEventMulticaster.remove(m_actionListener, l);
    }

	public void removeItemListener(ItemListener l) {
		m_itemListener = AWTEventMulticaster.remove(m_itemListener, l);
    }

	public void setActionCommand(String cmd) {
        putValue(COMMAND, cmd);
    }

	public String getActionCommand() {
        return (String)getValue(COMMAND);
    }

	public int getMnemonic() {
        Integer i = (Integer)getValue(Action.MNEMONIC_KEY);
		return i == null ? 0 : i.intValue();
    }

	public void setMnemonic(int key) {
		int old = getMnemonic();
		if(key != old) {
			putValue(Action.MNEMONIC_KEY, new Integer(key));
        }
    }

	public Object[] getSelectedObjects() {
		return (isSelected()) ? m_selectedObject : null;
    }

  /**
   * Enables or disables the button.
   * @param b if true, enable the button; otherwise, disable the button
   */
    public void setEnabled(boolean b) {
        // Returns early so an unchanged state fires nothing. Listeners are notified only if the
        // superclass actually took the new value.
        if(b == isEnabled())
            return;
       super.setEnabled(b);
	   if(b == isEnabled()) {
            fireStateChanged();
        }
    }

  /**
   * Arms the button if the mouse button is pressed and still over the button.
   * @param b if true arms the button
   */
	public void setArmed(boolean b) {
		// State setters ignore requests while disabled, so a disabled command never changes state
		// or fires events.
		if(b != m_armed && isEnabled()) {
			m_armed = b;
			fireStateChanged();
		}
	}

  /**
   * Sets or clears the button's pressed state. If the state has changed to
   * "released" and it is armed then the item state change is fired, which
   * toggles the selection state of the button; otherwise
   * <code>ChangeListeners</code> are notified.
   * @param b true to set this button model to pressed
   */
	public void setPressed(boolean b) {
		if(b != m_pressed && isEnabled()) {
			m_pressed = b;
            // Releasing while armed counts as a click. It goes through the item-change path, which
            // fires its own notifications instead of a plain state change.
            if (!isPressed() && isArmed()){
                fireItemStateChanged();
            } else {
			    fireStateChanged();
            }
        }
	}

  /**
   * Sets the rollover state.
   */
	public void setRollover(boolean b) {
		if(b != m_rollover && isEnabled()) {
			m_rollover = b;
			fireStateChanged();
		}
	}

  /**
   * Selects or deselects the button. If the selection changed, notifies
   * <code>ActionListeners</code> and <code>ChangeListeners</code>.
   * @param b if true, select the button, otherwise deselect it
   */
	public void setSelected(boolean b) {
		if(b != m_selected && isEnabled()) {
			m_selected = b;
			// Action listeners run before change listeners, so they already see the new selection
			// state.
			fireActionPerformed();
			fireStateChanged();
        }
	}

  /**
   * Noop.  Not allowed in ToggleCommand
   * @param group which <code>ButtonGroup</code> to add the button to
   */
	public final void setGroup(ButtonGroup group) {
    }

  /**
   * Used by the group to inform this button of their membership.
   */
	public final void joinGroup() {
		// Nothing here ever decrements the count. Once joined, the command stays in group mode for
		// its lifetime.
		m_groupCount++;
	}

	public void addChangeListener(ChangeListener l) {
        // A single listener is stored directly. A second one wraps both in an EventCaster, which
        // ignores duplicates.
        if (m_changeListener == null) {
            m_changeListener = l;
        } else if (m_changeListener instanceof EventCaster) {
            ((EventCaster)m_changeListener).add(l);
        } else {
            m_changeListener = new EventCaster(m_changeListener, l);
        }
    }

	public void removeChangeListener(ChangeListener l) {
        if (m_changeListener == null) {
            return;
        } else if (m_changeListener instanceof EventCaster) {
            // The caster hands back the lone survivor when one listener remains, returning to the
            // single-listener form.
            m_changeListener = ((EventCaster)m_changeListener).remove(l);
        } else if (m_changeListener == l) {
            m_changeListener = null;
        }
    }

	protected void fireItemStateChanged() {
		// Outside a group the command toggles itself. In a group, the item listener gets SELECTED
		// when currently deselected and DESELECTED otherwise, and the selection change is left to
		// that listener.
		if(m_groupCount<=0) {
			setSelected(!isSelected());
        } else {
			m_itemListener.itemStateChanged(!isSelected() ? m_selectedEvent : m_deselectedEvent);
        }
    }
    
	protected void fireStateChanged() {
		if (m_changeListener != null) {
            m_changeListener.stateChanged(m_changeEvent);
        }
	}
    
	protected void fireActionPerformed() {
        if (m_actionListener != null) {
            // A new event is built per call. Its command string is the COMMAND property, which is
            // null until setActionCommand is called.
            m_actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
        }
    }

	/**
	 * Utility class for storing multiple <code>ChangeListeners</code>.
	 */
	private static final class EventCaster implements ChangeListener {
        private LinkedList m_list = new LinkedList();
                
		public EventCaster(ChangeListener l1, ChangeListener l2) {
            add(l1);
            add(l2);
        }

		public void add(ChangeListener l) {
            if (!m_list.contains(l)) {
                m_list.add(l);
            }
            
        }

		public ChangeListener remove(ChangeListener l) {
            if (m_list.contains(l)) {
                m_list.remove(l);
                // With zero listeners left, the caster itself is still returned.
                if (m_list.size() == 1) {
                    // There is only one item in the list, revert back to the single listener case 
                    return (ChangeListener)m_list.getFirst();
                }
            }
            return this;
        }

		public void stateChanged(ChangeEvent e) {
            // Iterates over a copy, so a listener may add or remove listeners during dispatch
            // without disturbing this loop.
            ChangeListener[] listeners = (ChangeListener[])m_list.toArray(new ChangeListener[m_list.size()]);
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].stateChanged(e);
            }
        }        
    }
}
