/*
 * Draws a boolean table cell as a toggle button whose selected icon means visible and whose normal
 * icon means invisible. One instance serves every cell: each call only sets the selected state
 * from the value and returns itself, ignoring selection and focus.
 */
package shiva.plugins.ui;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.table.TableCellRenderer;

import shiva.core.Main;

/**
 * Renderer for a JTable cell that contains a boolean. Renders a JToggleButton with a
 * visible/invisible icon corresponding to the new value.
 *
 * @see VisibleCellEditor
 */
public class VisibleCellRenderer extends JToggleButton implements TableCellRenderer
    {

/**
 * Loaded once at class initialization through Main's class loader; VisibleCellEditor reuses both
 * icons so editing and rendering look alike.
 */
public static final ImageIcon VISIBLE_ICON = new ImageIcon( Main.class.getClassLoader().getResource( "shiva/resources/icons/visible.png" ) );
public static final ImageIcon INVISIBLE_ICON = new ImageIcon( Main.class.getClassLoader().getResource( "shiva/resources/icons/invisible.png" ) );

public VisibleCellRenderer()
    {
    setSelectedIcon( VISIBLE_ICON );
    setIcon( INVISIBLE_ICON );
    setHorizontalAlignment( JCheckBox.CENTER );
    setBorder( BorderFactory.createRaisedBevelBorder() );
    }

// -----------------------------------------------------------
// TableCellRenderer interface
// -----------------------------------------------------------

public Component getTableCellRendererComponent ( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
    {
    // The value must be a non-null Boolean; anything else fails this cast or the unboxing.
    boolean visible = ((Boolean)value).booleanValue() ;

    setSelected( visible );
    return ( this );
    }
}
