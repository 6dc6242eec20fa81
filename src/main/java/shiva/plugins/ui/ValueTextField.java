/*
 * Reports the text as a "value" property change whenever the field's action fires (Enter) or it
 * loses focus. The old value is always null, so every Enter or focus loss fires an event even with
 * unchanged text, and Enter followed by leaving the field fires twice.
 */
package shiva.plugins.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/**
 * An instance of JTextField that fires a value property change event whenever
 * enter or return is pressed, or keyboard focus is lost.
 *
 */
public class ValueTextField extends JTextField
    {

private ActionListener m_actionListener =
    new ActionListener()
        {
        public void actionPerformed ( ActionEvent e )
            {
            firePropertyChange( "value", null, getText() );
        }
    };

private FocusListener m_focusListener =
    new FocusAdapter()
        {
        public void focusLost ( FocusEvent e )
            {
            firePropertyChange( "value", null, getText() );
        }
    };

public ValueTextField ()
    {
    doSetup();
    }

public ValueTextField ( int columns )
    {
    super( columns );
    doSetup();
    }

public ValueTextField ( String text, int columns )
    {
    super( text, columns );
    doSetup();
    }

/**
 * Each of the three constructors calls this after super, so all of them register both listeners.
 */
private void doSetup()
    {
    addActionListener( m_actionListener );
    addFocusListener( m_focusListener );
    }
}
