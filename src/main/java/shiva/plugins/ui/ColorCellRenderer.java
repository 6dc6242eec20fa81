/*
 * Renders a table cell as a solid swatch of its Color value. The swatch is framed by a border in
 * the row's background or selection color, and the tooltip shows the RGB components.
 */
package shiva.plugins.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer which paints the cell's color as a swatch, the companion of
 * ColorCellEditor.
 */
public class ColorCellRenderer extends JLabel implements TableCellRenderer {
    public ColorCellRenderer() {
        // The label must be opaque for its background, which is the swatch, to be painted.
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        // A null value is shown as black.
        Color color = value == null ? Color.black : (Color) value;
        setBackground(color);
        setBorder(BorderFactory.createMatteBorder(2, 5, 2, 5,
                isSelected ? table.getSelectionBackground() : table.getBackground()));
        setToolTipText("RGB " + color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
        return this;
    }
}
