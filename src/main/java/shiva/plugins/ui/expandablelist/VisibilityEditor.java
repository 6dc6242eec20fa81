/*
 * Edits the visibility column the way StateEditor edits the expand column: the label starts from
 * the cell's value, and releasing the mouse on it flips visibility, swaps the icon and stops
 * editing, so JTable passes the new Boolean to the model, which sets it on the item.
 */
package shiva.plugins.ui.expandablelist;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

class VisibilityEditor extends AbstractCellEditor implements TableCellEditor
    {

    private final JPanel m_editor = new JPanel( new BorderLayout() ) ;
    private final JLabel m_editorLabel = new JLabel( ExpandableList.s_invisibleIcon ) ;
    private boolean m_visible ;

    private final MouseListener m_action =
        new MouseAdapter()
        {
        public void mouseReleased( MouseEvent e )
            {
            m_visible = ! m_visible ;
            m_editorLabel.setIcon( m_visible ? ExpandableList.s_visibleIcon : ExpandableList.s_invisibleIcon ) ;
            stopCellEditing() ;
            }
        } ;

    VisibilityEditor()
        {
        m_editor.add( m_editorLabel, BorderLayout.NORTH ) ;
        m_editor.setBorder( ExpandableList.s_rowBorder ) ;
        m_editorLabel.addMouseListener( m_action );
        m_editor.setBackground( ExpandableList.s_selectedBackgroundColor ) ;
        }

    public Component getTableCellEditorComponent ( JTable table, Object value, boolean isSelected, int row, int column )
    {
        // The model returns Boolean.TRUE for a visible item, so this reference check matches it;
        // any other value, null included, starts as invisible.
        m_visible = value == Boolean.TRUE ;
        m_editorLabel.setIcon( m_visible ? ExpandableList.s_visibleIcon : ExpandableList.s_invisibleIcon ) ;
        return ( m_editor ) ;
        }

    public Object getCellEditorValue()
    {
        // Autoboxed to Boolean.TRUE or Boolean.FALSE, the objects the model compares against.
        return ( m_visible ) ;
        }
    }
