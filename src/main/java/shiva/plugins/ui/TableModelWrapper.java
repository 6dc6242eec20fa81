/*
 * Delegates every TableModel call to a wrapped model and re-fires that model's change events as
 * its own, so a table sees the wrapped data through this object. TableListSelector subclasses it
 * inline to override only isCellEditable and keep the rest. setTableModel moves the listener from
 * the old model to the new one and announces a structure change.
 */
package shiva.plugins.ui;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A class that wraps a TableModel to support default tables.
 *
 */
public class TableModelWrapper extends AbstractTableModel implements TableModelListener
    {

private TableModel m_tableModel;

/**
 * Wraps this model around a table model.
 *
 * @param model
 */
public TableModelWrapper ( TableModel model )
    {
    // The delegating methods below need a non-null model; a null one only skips listener
    // registration.
    m_tableModel = model;
    if ( model != null )
        {
        m_tableModel.addTableModelListener( this );
        }
    }

public void setTableModel ( TableModel model )
    {
    // Returning early on the same model avoids registering this listener twice and firing a
    // needless structure change.
    if ( m_tableModel == model ) { return; }
    if ( m_tableModel != null )
        {
        m_tableModel.removeTableModelListener( this );
        }
    m_tableModel = model;
    if ( model != null )
        {
        m_tableModel.addTableModelListener( this );
        }
    fireTableStructureChanged();
    }

public TableModel getTableModel()
    {
    return m_tableModel;
    }

// -----------------------------------------------------------
// TableModel interface
// -----------------------------------------------------------

public int getRowCount()
    {
    return m_tableModel.getRowCount();
    }

public Class getColumnClass ( int col )
    {
    return m_tableModel.getColumnClass( col );
    }

public int getColumnCount()
    {
    return m_tableModel.getColumnCount();
    }

public String getColumnName ( int col )
    {
    return m_tableModel.getColumnName( col );
    }

public boolean isCellEditable ( int row, int col )
    {
    return m_tableModel.isCellEditable( row, col );
    }

public Object getValueAt ( int row, int col )
    {
    return m_tableModel.getValueAt( row, col );
    }

public void setValueAt ( Object value, int row, int column )
    {
    m_tableModel.setValueAt( value, row, column );
    }

// -----------------------------------------------------------
// TableModelListener interface
// -----------------------------------------------------------

public void tableChanged ( TableModelEvent e )
    {
    // The event is passed on unchanged, so its source remains the wrapped model.
    fireTableChanged( e );
    }
}
