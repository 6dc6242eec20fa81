package shiva.plugins.ui;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;

/**
 * Editor for a table cell containing a boolean that is rendered using and Icon.
 *
 * @see VisibleCellRenderer
 */

public class VisibleCellEditor extends DefaultCellEditor
    {

public VisibleCellEditor()
    {
    // The check box shows the renderer's icons instead of a tick, so a cell being edited looks
    // like the rendered one.
    super( new JCheckBox() );

    JCheckBox checkBox = (JCheckBox)getComponent();
    checkBox.setHorizontalAlignment( JCheckBox.CENTER );
    checkBox.setSelectedIcon( VisibleCellRenderer.VISIBLE_ICON );
    checkBox.setIcon( VisibleCellRenderer.INVISIBLE_ICON );
    checkBox.setBorder( BorderFactory.createRaisedBevelBorder() );
    }
}
