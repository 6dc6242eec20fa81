/*
 * Shows a list of VisibilityItem rows as a three-column table: a fixed-width expand toggle, a
 * layer cell drawn by factory-made components, and a fixed-width visibility toggle.
 * ExpandableListModel holds one LayerNode per item, and the renderers and editors installed here
 * read and write it through getValueAt and setValueAt. The selected row is tracked as a current
 * item, and each change of that item is announced as a PROP_SELECTION property change.
 */
package shiva.plugins.ui.expandablelist;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Collection;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ExpandableList extends JTable
    {

    /**
     * Property name fired by setCurrentItem with the old and the new item.
     */
    public static final String PROP_SELECTION = "layerSelection" ;

    static ImageIcon s_expandedIcon = getIcon( "shiva/resources/icons/expanded.png" ) ;
    static ImageIcon s_collapsedIcon = getIcon( "shiva/resources/icons/collapsed.png" ) ;
    static ImageIcon s_visibleIcon = getIcon( "shiva/resources/icons/visible.png" ) ;
    static ImageIcon s_invisibleIcon = getIcon( "shiva/resources/icons/invisible.png" ) ;

    static Color s_selectedBackgroundColor = new Color( 0x779FD3 ) ;
    static Color s_normalBackgroundColor = new Color( 0xD5CBCC ); 
    static Color s_borderColor = new Color( 0xA2A4B3 ) ;
    static Color s_spaceColor = new Color( 0xC6CDEA ) ;
    /**
     * Each edge is two 1-pixel lines, top and bottom only: an outer line in s_spaceColor and an
     * inner one in s_borderColor, so a row gains 4 pixels of height.
     */
    static Border s_rowBorder ;
    static
        {
        Border matteBorder = new MatteBorder( 1, 0, 1, 0, s_borderColor ) ;
        Border spaceBorder = new MatteBorder( 1, 0, 1, 0, s_spaceColor ) ;
        s_rowBorder = new CompoundBorder( spaceBorder, matteBorder ) ;
        }

    private Object m_currentItem ;

    private ListSelectionListener m_listener
            = new ListSelectionListener()
        {
        public void valueChanged ( ListSelectionEvent e )
            {
            if ( e.getValueIsAdjusting() )
                {
                // The mouse button has not yet been released
                return;
                }

            VisibilityItem item ;
            // With SINGLE_SELECTION this is the only selected row; -1 means nothing is selected
            // and clears the current item.
            int row = getSelectedRow() ;
            if ( row < 0 )
                {
                item = null ;
                }
            else
                {
                // The model returns null for a row out of range, and that case leaves no current
                // item.
                ExpandableListModel.LayerNode node =
                        (ExpandableListModel.LayerNode)getValueAt( row, ExpandableListModel.COL_LAYER ) ;
                if ( node == null )
                    {
                    item = null ;
                    }
                else
                    {
                    item = node.getItem() ;
                    }
                }
            setCurrentItem( item ) ;
        }
    } ;

    public ExpandableList( ItemPropertyComponentFactory factory )
        {
        super( new ExpandableListModel() ) ;

        setRowMargin( 0 ) ;
        setShowGrid( false ) ;
        setIntercellSpacing( new Dimension( 0, 0 ) ) ;

        // The renderer and the editor each get their own pair of components, since a Swing
        // component can have only one parent and LayerRenderer adds the list component to itself.
        ItemPropertyComponent listComp = factory.createListComponent() ;
        ItemPropertyComponent propComp = factory.createPropertyComponent() ;
        setDefaultRenderer( ExpandableListModel.LayerNode.class, new LayerRenderer( listComp, propComp ) ) ;

        listComp = factory.createListComponent() ;
        propComp = factory.createPropertyComponent() ;
        setDefaultEditor( ExpandableListModel.LayerNode.class, new LayerEditor( listComp, propComp ) ) ;

        setSelectionMode( ListSelectionModel.SINGLE_SELECTION ) ;
        setRowSelectionAllowed( true ) ;
        getSelectionModel().addListSelectionListener( m_listener ) ;

        TableColumnModel columnModel = getColumnModel() ;
        TableColumn col = columnModel.getColumn( ExpandableListModel.COL_EXPAND ) ;
        // Equal minimum and maximum pin the column at 20 pixels, so when the table resizes only
        // the layer column changes width.
        col.setMinWidth( 20 ) ;
        col.setMaxWidth( 20 ) ;
        col.setCellRenderer( new StateRenderer() ) ;
        col.setCellEditor( new StateEditor() ) ;

        col = columnModel.getColumn( ExpandableListModel.COL_VISIBLE ) ;
        col.setMinWidth( 20 ) ;
        col.setMaxWidth( 20 ) ;
        col.setCellRenderer( new VisibilityRenderer() ) ;
        col.setCellEditor( new VisibilityEditor() ) ;
        }

    public void setCurrentItem ( Object item )
        {
        Object oldItem = m_currentItem ;
        m_currentItem = item ;
        // Compared by reference: an equal but distinct object still fires an event, and the same
        // object set again fires none.
        if ( oldItem != item )
            {
            firePropertyChange( PROP_SELECTION, oldItem, item ) ;
            }
        }

    public Object getCurrentItem()
        {
        return m_currentItem ;
        }

    public void updateSelection()
        {
        // Saved first because a full data change makes the table clear its selection, and
        // m_listener then sets m_currentItem to null.
        Object currentItem = m_currentItem ;
        ((ExpandableListModel)getModel()).fireTableDataChanged() ;
        if ( currentItem == null )
            {
            getSelectionModel().setSelectionInterval( -1, -1 ) ;
            }
        int size = getRowCount() ;
        for ( int i = 0; i < size; i++ )
            {
            Object item = ((ExpandableListModel.LayerNode)getValueAt( i, ExpandableListModel.COL_LAYER )).getItem() ;
            // Matched by identity; the item is written back before row i is selected, so the
            // listener sees no change when the selection fires. If no row holds the item, the
            // selection stays cleared.
            if ( currentItem == item )
                {
                m_currentItem = currentItem ;
                getSelectionModel().setSelectionInterval( i, i ) ;
                scrollRectToVisible( getCellRect( i, ExpandableListModel.COL_LAYER, false ) ) ;
                break ;
                }
            }
        }

    /**
     * Rows are replaced without a table event; updateSelection is what fires the refresh.
     */
    public void updateList ( Collection list )
        {
        ((ExpandableListModel)getModel()).updateList( list ) ;
        }

    private static ImageIcon getIcon ( String path )
        {
    // Prints the path and the resolved URL to standard output before loading the icon through the
    // class loader.
    System.out.println( path ) ;
    System.out.println( ExpandableList.class.getClassLoader().getResource( path )) ;
    return ( new ImageIcon( ExpandableList.class.getClassLoader().getResource(path)) ) ;
    }
}
