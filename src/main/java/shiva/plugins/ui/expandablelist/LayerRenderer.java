/*
 * Draws a layer cell as a panel with the list component in the centre and, when the node is
 * expanded, the property component below it. One instance serves every row, so setupPanel rebuilds
 * the panel for each cell and the row height follows the panel's preferred height. LayerEditor
 * reuses setupPanel for its editing panel.
 */
package shiva.plugins.ui.expandablelist;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class LayerRenderer extends JPanel implements TableCellRenderer
    {

    private final ItemPropertyComponent m_listComp ;
    private final ItemPropertyComponent m_propComp ;

    LayerRenderer ( ItemPropertyComponent listComp, ItemPropertyComponent propComp )
        {
        m_listComp = listComp ;
        m_propComp = propComp ;
        setLayout( new BorderLayout() ) ;
        add( (Component)m_listComp, BorderLayout.CENTER ) ;
        setBorder( ExpandableList.s_rowBorder ) ;
        }

    public Component getTableCellRendererComponent ( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
    {
        setupPanel( value, isSelected, hasFocus ) ;
        int rowHeight = getPreferredSize().height ;
        if ( table.getRowHeight(row) != rowHeight )
            {
            table.setRowHeight(row, rowHeight ); // triggers a second call to this method
            }
        return ( this ) ;
        }

    void setupPanel ( Object value, boolean isSelected, boolean hasFocus )
        {
        ExpandableListModel.LayerNode layerNode = (ExpandableListModel.LayerNode)value ;

        // Index 1 can only be the property component added for an expanded row; removing it resets
        // the panel to the list component alone.
        if ( getComponentCount() > 1 ) remove( 1 ) ;

        // A null node, as the model gives for a row out of range, leaves only the list component
        // and keeps the previous background.
        if ( layerNode == null )
            {
            doLayout() ;
            return ;
            }

        VisibilityItem item = layerNode.getItem() ;
        m_listComp.setItem( item ) ;
        m_propComp.setItem( item ) ;

        if ( layerNode.getState() == ExpandableListModel.EXPANDED )
            {
            add( (Component)m_propComp, BorderLayout.SOUTH ) ;
            }

        doLayout() ;

        setBackground( ( isSelected || hasFocus ) ? ExpandableList.s_selectedBackgroundColor : ExpandableList.s_normalBackgroundColor ) ;
        }
    }
