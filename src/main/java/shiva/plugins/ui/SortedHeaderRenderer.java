/*
 * Renders header cells with the look and feel's TableHeader font, colors and border. It adds a
 * triangle icon to the column that the SortedTableModel sorts by, and the single instance is
 * reconfigured and returned on each call.
 */
package shiva.plugins.ui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Header renderer of a sortable table: the look of the table header, with an arrow on the sorted
 * column pointing up when ascending and down when descending.
 *
 * @see SortedTable
 */
public class SortedHeaderRenderer extends DefaultTableCellRenderer {

  public SortedHeaderRenderer() {
    setHorizontalAlignment(SwingConstants.CENTER);
    setHorizontalTextPosition(SwingConstants.LEFT);
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int col) {
    setText(value == null ? "" : value.toString());
    setFont(UIManager.getFont("TableHeader.font"));
    setForeground(UIManager.getColor("TableHeader.foreground"));
    setBackground(UIManager.getColor("TableHeader.background"));
    setBorder(UIManager.getBorder("TableHeader.cellBorder"));

    Icon icon = null;
    TableModel model = table == null ? null : table.getModel();
    if(model instanceof SortedTableModel) {
      SortedTableModel m = (SortedTableModel)model;
      // The view index is converted to a model index, so the arrow stays on the right column after
      // the user reorders columns.
      if(m.getSortedColumn() == table.convertColumnIndexToModel(col))
        icon = new Arrow(m.isAscendingSort());
    }
    // The icon is set on each call because the same component renders every column; otherwise an
    // earlier column's arrow would remain.
    setIcon(icon);
    return this;
  }

  private static class Arrow implements Icon {
    private final boolean m_up;

    Arrow(boolean up) {
      m_up = up;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
      g.setColor(c.getForeground());
      int[] xs = {x, x + 8, x + 4};
      // Both triangles are 8 pixels wide and run from y+1 to y+6 inside the 8 by 7 icon. Pointing
      // up puts the base at y+6 and the tip at y+1; pointing down swaps them.
      int[] ys = m_up ? new int[] {y + 6, y + 6, y + 1} : new int[] {y + 1, y + 1, y + 6};
      g.fillPolygon(xs, ys, 3);
    }

    public int getIconWidth() {
      return 8;
    }

    public int getIconHeight() {
      return 7;
    }
  }
}
