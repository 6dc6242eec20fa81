/*
 * Edits the expand column with a single clickable icon. When editing starts the label shows the
 * cell's current state; releasing the mouse on it flips the state, swaps the icon and stops
 * editing, so JTable writes the new state back through the model's setValueAt.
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

class StateEditor extends AbstractCellEditor implements TableCellEditor
    {

    private final JPanel m_editor = new JPanel( new BorderLayout() ) ;
    private final JLabel m_editorLabel = new JLabel( ExpandableList.s_collapsedIcon ) ;
    private boolean m_expanded ;

    private final MouseListener m_action =
        new MouseAdapter()
        {
        public void mouseReleased( MouseEvent e )
            {
            m_expanded = ! m_expanded ;
            m_editorLabel.setIcon( m_expanded ? ExpandableList.s_expandedIcon : ExpandableList.s_collapsedIcon ) ;
            stopCellEditing() ;
            }
        } ;

    StateEditor()
        {
        m_editor.add( m_editorLabel, BorderLayout.NORTH ) ;
        m_editor.setBorder( ExpandableList.s_rowBorder ) ;
        m_editorLabel.addMouseListener( m_action );
        // Drawn in the selected colour whatever the row's selection state.
        m_editor.setBackground( ExpandableList.s_selectedBackgroundColor ) ;
        }

    public Component getTableCellEditorComponent ( JTable table, Object value, boolean isSelected, int row, int column )
    {
        // Compared by reference against the shared EXPANDED constant; any other object, null
        // included, counts as collapsed.
        m_expanded = value == ExpandableListModel.EXPANDED ;
        m_editorLabel.setIcon( m_expanded ? ExpandableList.s_expandedIcon : ExpandableList.s_collapsedIcon ) ;
        return ( m_editor ) ;
        }

    public Object getCellEditorValue()
    {
        // Returns the shared constants, which the model's identity check needs.
        return ( m_expanded ? ExpandableListModel.EXPANDED : ExpandableListModel.COLLAPSED ) ;
        }
    }
