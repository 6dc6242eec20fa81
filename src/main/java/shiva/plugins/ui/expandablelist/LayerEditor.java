/*
 * Edits a layer cell by showing its own LayerRenderer drawn with focus, hence the selected
 * background, and fitting the row height to it. getCellEditorValue returns m_updateRow, which is
 * only ever set to null, so stopping an edit leaves the model unchanged.
 */
package shiva.plugins.ui.expandablelist;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

class LayerEditor extends AbstractCellEditor implements TableCellEditor
    {
    private LayerRenderer m_renderer ;
    private Object m_updateRow ;

    LayerEditor ( ItemPropertyComponent listComp, ItemPropertyComponent propComp )
        {
        m_renderer = new LayerRenderer( listComp, propComp ) ;
        }

    public Component getTableCellEditorComponent ( JTable table, Object value, boolean isSelected, int row, int column )
    {
        m_updateRow = null ;
        m_renderer.setupPanel( value, isSelected, true ) ;
        int rowHeight = m_renderer.getPreferredSize().height ;
        if ( table.getRowHeight(row) != rowHeight )
            {
            table.setRowHeight(row, rowHeight );
            }
        return ( m_renderer ) ;
        }

    public Object getCellEditorValue()
        {
        return ( m_updateRow ) ;
        }
    }
