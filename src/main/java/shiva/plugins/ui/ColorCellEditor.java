/*
 * Table cell editor that shows the cell's Color as the background of a text field and opens a
 * color chooser when the cell is selected. getTableCellEditorComponent loads the value,
 * shouldSelectCell runs the dialog and stops editing, and getCellEditorValue then returns the
 * picked color, or the original if the dialog was cancelled.
 */
package shiva.plugins.ui;

import java.awt.Color;
import java.awt.Component;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

import shiva.core.Main;

/**
 * Table cell editor which shows the color in a read-only text field and
 * presents a color chooser when the cell is selected.
 */
public class ColorCellEditor extends DefaultCellEditor implements TableCellEditor {
    private Component m_parent;
    private Color m_value;

    public ColorCellEditor() {
        this(Main.getParentFrame());
    }

    public ColorCellEditor(Component parent) {
        // Made read-only so the value can change only through the chooser dialog.
        super(new JTextField());
        ((JTextField) getComponent()).setEditable(false);
        m_parent = parent;
    }

    public Object getCellEditorValue() {
        return m_value;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
        m_value = (Color) value;
        Component comp = getComponent();
        comp.setBackground(m_value);
        return comp;
    }

    public boolean shouldSelectCell(EventObject anEvent) {
        if (!isCellEditable(anEvent)) {
            return false;
        }

        Color oldColor = getComponent().getBackground();
        Color newColor = JColorChooser.showDialog(m_parent, "Choose Label Color", oldColor);

        if (newColor != null) {
            getComponent().setBackground(newColor);
            m_value = newColor;
        }

        // Stopping at once makes the table read getCellEditorValue immediately, so a cancelled
        // dialog commits the unchanged color.
        stopCellEditing();
        return true;
    }


}
