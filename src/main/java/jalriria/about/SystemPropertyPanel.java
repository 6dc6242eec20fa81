/*
 * A two-column table of the project package's manifest details and all JVM system properties,
 * sorted by name. Rows are gathered as name/value pairs in a TreeSet ordered by name, then copied
 * into an array for the table model, so the list is fixed at construction.
 */
package jalriria.about;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JTable;

import shiva.ui.ObjectArrayTableModel;

/**
 * Class SystemPropertyPanel.
 */
public class SystemPropertyPanel extends JTable 
{
	/**
	 * Static titles for table header columns.
	 */
	public static String[] TITLES = { "Name", "Value" };

	/**
	 * SystemPropertyPanel.
	 */
	public SystemPropertyPanel()
	{
		// Only the name is compared, so a later row with an existing name counts as a duplicate
		// and TreeSet.add keeps the first, e.g. a system property named Version would be dropped.
		Comparator comp       = new Comparator() 
		                        {
									public int compare(Object o1, Object o2) 
								    {
										String s1 = (String) ((Object[]) o1)[0];
										String s2 = (String) ((Object[]) o2)[0];
										return s1.compareTo(s2);
									}
		                        };
		TreeSet info          = new TreeSet( comp );
		// The three implementation values come from the package's manifest and are null where it
		// does not define them.
		Package pkg           = Package.getPackage("jalriria");
		info.add( new Object[] { "Project",  pkg.getImplementationTitle() });
		info.add( new Object[] { "Version",  pkg.getImplementationVersion() });
		info.add( new Object[] { "Creator",  pkg.getImplementationVendor() });
		Properties prop       = System.getProperties();
		Enumeration keys      = prop.propertyNames();
		while (keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			String value = prop.getProperty(key);
			info.add( new Object[] { key, value });
		}				
		// The iterator returns rows in comparator order, so infoList is sorted by name.
		Object[][] infoList   = new Object[info.size()][];
		int i = 0;
		Iterator   iter = info.iterator();
		for ( ; iter.hasNext(); i++)
		{
			infoList[i] = (Object[]) iter.next();
		}
		setModel( new ObjectArrayTableModel( infoList, TITLES ));
	}
}
