package shiva.io;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JOptionPane;

import shiva.core.Main;

/**
 * File Filter which filters+autodetects the file reader for 
 * specific file type.
 */
public class DefaultAutoOpenFilter extends DocFilter
{
    public static final String s_about = "Automatic File Type Determination";
	public static final String[] s_exts = { "*.*" };

	/**
	 * Single shared instance; getReaderWriter changes its doc class, so every user sees the last
	 * detected class.
	 */
	private static final DefaultAutoOpenFilter s_instance = new DefaultAutoOpenFilter ();
	/**
	 * Used when nothing is detected. Opening shows a dialog (only for a non-null file) and returns
	 * null; saving returns false.
	 */
	private static final ReaderWriter s_dummyReader = new ReaderWriter ()
	{
		public Document open ( DocManager docManager, final File imageFile, Hashtable hash ) throws IOException
		{
			if (imageFile != null) JOptionPane.showMessageDialog ( Main.getParentFrame (),
						"Unable to determine the file type for " + imageFile );
			return null;
		}
		public boolean save ( DocManager docManager, final Document image, final File imageFile, final Hashtable hash ) throws IOException
		{
			return false;
		}
	};

	private DefaultAutoOpenFilter ()
	{
		// The null doc class is replaced by setDocClass on each successful detection.
		super ( s_dummyReader, null, s_about, s_exts );
	}

	public static DefaultAutoOpenFilter getInstance ()
	{
		return s_instance;
	}

	/**
	 * Get the Reader/Writer for the given file.
	 *
	 * @return The Reader/Writer for the Document or null if there isn't
	 * any Reader / Writer mapping for the file type.
	 */
	public ReaderWriter getReaderWriter ( final File f )
	{
		// Scans filters of every document class (null class) and takes the first one that accepts
		// the file.
		final DocManager docManager = Main.docManager;
		final LinkedList filterList = docManager.getFilterList ( null, true );
		final Iterator fiter = filterList.iterator ();
		DocFilter filter;
		ReaderWriter rw;

		while (fiter.hasNext ())
		{
			filter = (DocFilter) fiter.next ();
			// Skipping itself avoids calling its own getReaderWriter again with no end.
			if (filter == this) continue;

			if (filter.accept ( f ))
			{
				rw = filter.getReaderWriter ( f );
				System.out.println ( "doc class = " + filter.getDocClass () );
				// Side effect: the doc class is set to the matched filter's class. On no match it
				// stays unchanged and null is returned, not the dummy reader.
				setDocClass ( filter.getDocClass () );
				return rw;
			}
		}
		return null;
	}

	/**
	 * Does filter accept the file.
	 *
	 * @return True if the file has a pattern which maps to a Reader / Writer.
	 * Filter can be used to filter out images which does not have
	 * a Reader / Writer set.
	 */
	public boolean accept ( final File f )
	{
		// True if any registered filter accepts the file. Directories are accepted by plain
		// DocFilters.
		final DocManager docManager = Main.docManager;
		final LinkedList filterList = docManager.getFilterList ( null, true );
		final Iterator fiter = filterList.iterator ();
		DocFilter filter;

		while (fiter.hasNext ())
		{
			filter = (DocFilter) fiter.next ();

			if (filter.accept ( f )) return true;
		}
		return false;
	}
}
