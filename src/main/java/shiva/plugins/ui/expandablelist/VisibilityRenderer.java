/*
 * Renders a table cell as a panel whose top label shows one of two icons picked by the cell value,
 * with a background that follows row selection. The same panel is reused for every cell, so each
 * call resets icon and background before returning it.
 */
package shiva.plugins.ui.expandablelist;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class VisibilityRenderer extends JPanel implements TableCellRenderer {
    private final JLabel m_rendererLabel = new JLabel(ExpandableList.s_collapsedIcon);

    VisibilityRenderer() {
        super();
        setLayout(new BorderLayout());
        add(m_rendererLabel, BorderLayout.NORTH);
        setBorder(ExpandableList.s_rowBorder);      
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        
        // Only the Boolean.TRUE instance passes this identity test; any other value, including
        // null, shows the invisible icon.
        m_rendererLabel.setIcon((value == Boolean.TRUE) ? ExpandableList.s_visibleIcon : ExpandableList.s_invisibleIcon);
        setBackground(isSelected ? ExpandableList.s_selectedBackgroundColor : ExpandableList.s_normalBackgroundColor);
        return this;
    }
}
