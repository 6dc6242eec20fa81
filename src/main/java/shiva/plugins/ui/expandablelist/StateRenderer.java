/*
 * Draws the expand column as the expanded or collapsed icon pinned to the top of the cell, with
 * the row border and a background that follows selection. One instance is reused for every cell.
 */
package shiva.plugins.ui.expandablelist;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class StateRenderer extends JPanel implements TableCellRenderer
    {

    private final JLabel m_rendererLabel = new JLabel( ExpandableList.s_collapsedIcon ) ;

    StateRenderer()
    {
        setLayout( new BorderLayout() ) ;
        add( m_rendererLabel, BorderLayout.NORTH ) ;
        setBorder( ExpandableList.s_rowBorder ) ;
        setBackground( ExpandableList.s_normalBackgroundColor ) ;
        }

    public Component getTableCellRendererComponent ( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
    {
        // Identity check: only the shared EXPANDED object shows the expanded icon.
        m_rendererLabel.setIcon( value == ExpandableListModel.EXPANDED ? ExpandableList.s_expandedIcon : ExpandableList.s_collapsedIcon ) ;
        setBackground( isSelected ? ExpandableList.s_selectedBackgroundColor : ExpandableList.s_normalBackgroundColor ) ;
        return ( this ) ;
        }
    }
