/*
 * Holds the rows of ExpandableList as a list of LayerNode objects, one per VisibilityItem, exposed
 * as three columns: the expand state, the node itself and the item's visibility. Expand state
 * lives in the node, while visibility is read from and written to the item. updateList rebuilds
 * the rows but keeps the node, and so the expand state, of any item already present.
 */
package shiva.plugins.ui.expandablelist;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.table.AbstractTableModel;

class ExpandableListModel extends AbstractTableModel
    {

    /**
     * Shared instances: state is compared with == in setValueAt, LayerRenderer, StateEditor and
     * StateRenderer, so state values must be these two objects.
     */
    public static Integer COLLAPSED = new Integer( 0 ) ;
    public static Integer EXPANDED = new Integer( 1 ) ;

    /**
     * An inner class with a private constructor, so nodes are created only by this model; m_item
     * is fixed and m_state starts collapsed.
     */
    class LayerNode
        {
        private Integer m_state = COLLAPSED ;
        private final VisibilityItem m_item ;

        private LayerNode ( VisibilityItem item )
            {
            m_item = item ;
            }

        public Integer getState()
            {
            return m_state ;
            }

        public void setState ( Integer state )
            {
            m_state = state ;
            }

        public VisibilityItem getItem()
            {
            return m_item ;
            }

        /**
         * Autoboxing yields Boolean.TRUE or Boolean.FALSE, which VisibilityEditor and setValueAt
         * compare by reference.
         */
        public Boolean isVisible()
            {
            return m_item.isVisible() ;
            }

        public void setVisible( boolean visible )
            {
            m_item.setVisible( visible ) ;
            }
        }

    private LinkedList m_layers = new LinkedList() ;

    static final int COL_EXPAND = 0 ;
    static final int COL_LAYER = 1 ;
    static final int COL_VISIBLE = 2 ;

    private static final Class[] COLUMN_CLASS =
    {
        Integer.class,
        LayerNode.class,
        Boolean.class
    } ;

    public ExpandableListModel()
        {
        }

    public void updateList( Collection list )
        {
        LinkedList oldList = m_layers ;
        // Keyed by identity, so only the same object, not an equal one, gets its old node back.
        IdentityHashMap map = new IdentityHashMap() ;
        LinkedList newList = new LinkedList() ;

        Iterator iter = oldList.iterator();
        while ( iter.hasNext() )
            {
            LayerNode node = (LayerNode)iter.next() ;
            map.put( node.getItem(), node );
            }

        // reuse existing nodes so their expanded state is kept
        iter = list.iterator() ;
        while ( iter.hasNext() )
            {
            VisibilityItem item = (VisibilityItem)iter.next() ;
            // Stops at the first null: items [a, null, b] give the single row a.
            if ( item == null ) break ;
            // An item listed twice that was already present maps to the same node in both rows.
            LayerNode node = (LayerNode)map.get( item ) ;
            if ( node == null )
                {
                node = new LayerNode( item ) ;
                }
            newList.add( node ) ;
            }

        m_layers = newList ;
        }

    public int getColumnCount()
        {
        return COLUMN_CLASS.length ;
        }

    public String getColumnName( int column )
        {
        // no header
        return null ;
        }

    public Class getColumnClass( int column )
        {
        return ( COLUMN_CLASS[ column ] ) ;
        }

    public int getRowCount()
        {
        return m_layers.size() ;
        }

    public Object getValueAt( int row, int column )
        {
        LayerNode node ;
        try
            {
            // LinkedList.get walks the list and throws for a row out of range; that case returns
            // null, which the table's listener and LayerRenderer handle.
            node = (LayerNode)m_layers.get( row ) ;
        }
        catch ( Exception ex )
            {
            return null ;
            }
        switch ( column )
            {
            case COL_EXPAND:
                return node.getState() ;

            case COL_LAYER:
                return node ;

            case COL_VISIBLE:
                return node.isVisible() ;
            }
        return null ;
        }

    public boolean isCellEditable( int row, int column )
        {
        if ( column == 3 ) return ( false ) ;
        return ( true ) ;
        }

    public void setValueAt( Object value, int row, int column )
        {
        LayerNode node ;
        try
            {
            node = (LayerNode)m_layers.get( row ) ;
        }
        catch ( Exception ex )
            {
            return ;
            }

        switch ( column )
            {
            case COL_EXPAND:
                // The whole row is updated, not just the cell, since LayerRenderer adds or removes
                // the property component and resizes the row.
                if ( node.getState() != value )
                    {
                    node.setState( (Integer)value ) ;
                    fireTableRowsUpdated( row, row ) ;
                    }
                break ;

            case COL_LAYER:
                // LayerEditor's value is null, so finishing an edit of the layer cell fires
                // nothing here.
                if ( value != null )
                    {
                    fireTableRowsUpdated( row, row ) ;
                    }
                break ;

            case COL_VISIBLE:
                if ( node.isVisible() != value )
                    {
                    node.setVisible( (Boolean)value ) ;
                    fireTableCellUpdated( row, column );
                    }
                break ;
            }
        }
    }
