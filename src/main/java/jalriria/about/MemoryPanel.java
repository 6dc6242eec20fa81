/*
 * A two-column table of JVM memory figures that refreshes its numbers each time it is made
 * visible. The m_value array holds fixed row labels; setVisible(true) writes current Runtime
 * values into its second column and passes the array back to the model, and Long cells render with
 * thousands separators.
 */
package jalriria.about;

import java.text.DecimalFormat;

import javax.swing.JTable;

import shiva.ui.NumberFormatRenderer;
import shiva.ui.ObjectArrayTableModel;

/**
 * Class MemoryPanel.
 */
public class MemoryPanel extends JTable
{
	/**
	 * Static titles for table header columns.
	 */
	public static final String[]      TITLES  = new String[] {"Memory", "Size"};

	/**
	 * Value cells stay null until the first setVisible(true).
	 */
	private final Object[][]              m_value = new Object[][] { { "Maximum VM memory", null },
		                              									 { "VM used memory", null },
		                              									 { "VM heap space", null }};

	private final ObjectArrayTableModel	  m_model;
	
	/**
	 * Constructor.
	 *
	 */
	public MemoryPanel()
	{
		m_model = new ObjectArrayTableModel( m_value, TITLES);
		m_model.setColumnClass( new Class[] {String.class, Long.class});
		setDefaultRenderer( Long.class, new NumberFormatRenderer( new DecimalFormat("###,###")));
		setModel( m_model );
	}

	/**
	 * Set Panel visible.
	 * 
	 * @param b           <code>true</code> to make the table visible;
	 */
	@Override
	public void setVisible( boolean b )
	{
		if ( b )
		{
			Runtime runtime = Runtime.getRuntime();
			m_value[0][1] = new Long( runtime.maxMemory() );
			// Used memory is the heap reserved so far minus its free part, e.g. 200,000,000 total
			// and 50,000,000 free gives 150,000,000.
			m_value[1][1] = new Long( runtime.totalMemory() - runtime.freeMemory() );
			m_value[2][1] = new Long( runtime.totalMemory() );
			m_model.setData( m_value );
		}
		super.setVisible(b);
	}
}
