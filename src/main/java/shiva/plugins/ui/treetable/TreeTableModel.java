/*
 * Adds table columns to a tree model, so each node yields, and may accept, one value per column
 * index.
 */
package shiva.plugins.ui.treetable;

import javax.swing.tree.TreeModel;

public interface TreeTableModel extends TreeModel {
    int getColumnCount();
    String getColumnName(int column);
    Class getColumnClass(int column);
    Object getValueAt(Object node, int column);
    boolean isCellEditable(Object node, int column);
    void setValueAt(Object aValue, Object node, int column);
}
