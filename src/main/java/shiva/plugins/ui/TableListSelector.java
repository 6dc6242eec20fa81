package shiva.plugins.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

import shiva.core.Main;

/**
 * Defines a dialog box that provide a selection from a list of items passed to the constructor.
 *
 */
public class TableListSelector extends JDialog
    {

    private JTable m_volumeTable;
    int m_selection ;
    private JPanel m_miscPanel;

    /**
     * @param rowData
     * @param columns
     */
    public TableListSelector ( Object[][] rowData, Object[] columns )
        {
        // The main window owns the dialog, and because the dialog is modal it blocks input to that
        // window until it is disposed.
        super( Main.gui );
        setModal( true );

        m_volumeTable = new JTable( rowData, columns );
        m_volumeTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

        // This wraps the default model only to make every cell read-only. Every other call is
        // forwarded to the wrapped model unchanged.
        TableModel model = new TableModelWrapper( m_volumeTable.getModel() )
            {
            public boolean isCellEditable ( int row, int col )
                {
                return false;
            }
        };
        m_volumeTable.setModel( model );
        // Selected after the model is set, since setting a model clears the selection. An empty
        // table keeps no selection, so Ok gives -1.
        if ( m_volumeTable.getRowCount() > 0 )
            m_volumeTable.getSelectionModel().setSelectionInterval( 0, 0 );

        Container container = getContentPane();
        JScrollPane scrollPane = new JScrollPane( m_volumeTable );
        scrollPane.setMinimumSize( new Dimension(1,1) );
        container.add( scrollPane, BorderLayout.CENTER );

        JPanel southPanel = new JPanel();
        southPanel.setLayout( new BoxLayout( southPanel, BoxLayout.Y_AXIS ) );

        // This empty panel sits between the table and the buttons. Callers fill it through
        // getMiscPanel before calling getSelection.
        m_miscPanel = new JPanel();
        southPanel.add( m_miscPanel );

        JPanel buttonPane = new JPanel();
        JButton okButton = new JButton( "Ok" );
        okButton.addActionListener( new ActionListener()
            {
            public void actionPerformed( ActionEvent e )
                {
                // The row is read before dispose so the result is stored for getSelection to
                // return.
                m_selection = getValue();
                dispose();
            }
        });
        JButton cancelButton = new JButton( "Cancel" );
        cancelButton.addActionListener( new ActionListener()
            {
            public void actionPerformed ( ActionEvent e )
                {
                // Cancel stores -1, the same value as having no row selected.
                m_selection = -1;
                dispose();
            }
        });
        buttonPane.add( okButton );
        buttonPane.add( cancelButton );
        southPanel.add( buttonPane );
        container.add( southPanel, BorderLayout.SOUTH );
    }

    /**
     * Gets the selected value in the table.
     *
     * @return The selected -row, or -1.
     */
    private int getValue()
        {
        return ( m_volumeTable.getSelectedRow() );
    }

    /**
     * Gives callers the panel above the buttons so they can add their own controls.
     */
    public JPanel getMiscPanel()
        {
        return ( m_miscPanel );
    }

    /**
     * Gets the selection from the dialog box.
     *
     * @return The selected row or -1.
     */
    public int getSelection()
        {
        // The dialog is packed here, not in the constructor, so anything added to the misc panel
        // is sized in.
        pack();
        // The window close button does nothing, so the dialog only closes through Ok or Cancel,
        // and one of them always sets m_selection.
        setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
        setLocationRelativeTo( Main.gui );
        // Because the dialog is modal this call blocks, and it returns only after a button calls
        // dispose.
        setVisible( true );
        return ( m_selection );
    }
}
