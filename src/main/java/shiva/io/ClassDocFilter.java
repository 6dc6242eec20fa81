package shiva.io;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * File Filter which filters + auto detects file reader for 
 * specific file type.
 */
public class ClassDocFilter extends DocFilter
{
	/**
	 * Shared placeholder reader/writer. Reading through it always throws IOException, and saving
	 * through it always returns false.
	 */
	private final static ReaderWriterWrapper s_reader = new ReaderWriterWrapper ();

	private final DocManager		m_docManager;
	private final Class				m_docClass;

	/**
	 *
	 * @param docManager The DocManager
	 * @param docClass The Document class of the document type this filter
	 * should check.
	 * @param descript Description to use for the FileChooser
	 * for this specific type of images.
	 * @param exts The extensions to match all acceptable file names
	 * against.
	 */
	public ClassDocFilter (DocManager docManager, Class docClass, String descript, String[] exts)
	{
		super ( s_reader, docClass, descript, exts );
		m_docManager = docManager;
		m_docClass = docClass;
	}

	/**
	 * Get the DocManager
	 */
	public DocManager getDocManager ()
	{
		return m_docManager;
	}

	/**
	 * Get the Document Class.
	 */
	public Class getDocClass ()
	{
		return m_docClass;
	}

	/**
	 * Get the Reader/Writer for the given file.
	 *
	 * @return The Reader/Writer for the Document or null if there isn't
	 * any Reader / Writer mapping for the file type.
	 */
	public ReaderWriter getReaderWriter ( final File f )
	{
		// Delegates to the first other filter for the document class that accepts the file.
		// Returns null when none does.
		final DocFilter filter = getFileFilter ( f );
		if (filter == null) return null;
		return filter.getReaderWriter ( f );
	}

	/**
	 * Does filter accept the file.
	 *
	 * @return True if the file is a directory or another filter of the
	 * document class accepts it.
	 */
	public boolean accept ( final File f )
	{
		// Directories are accepted so the file chooser can navigate. The placeholder reader/writer
		// is set back for them.
		if (f.isDirectory ())
		{
			setReaderWriter ( s_reader );
			return true;
		}

		final DocFilter filter = getFileFilter ( f );
		if (filter != null) return true;

		return false;
	}

	/**
	 * Get the File Filter for this specific file type
	 *
	 * @return File Filter for the specific file type this pattern handles.
	 */
	public DocFilter getFileFilter ( final File f )
	{
		// The first matching filter in list order wins, so the list order decides which reader
		// handles a file.
		final LinkedList filterList = m_docManager.getFilterList ( m_docClass, true );
		final Iterator fiter = filterList.iterator ();
		DocFilter filter;

		while (fiter.hasNext ())
		{
			filter = (DocFilter) fiter.next ();
			// Skipping itself is required: calling its own accept would re-enter getFileFilter
			// with no end.
			if (filter == this) continue;

			if (filter.accept ( f ))
			{
				return filter;
			}
		}
		return null;
	}

	/**
	 * Placeholder that stands in until a real reader/writer is found for a file.
	 */
	private static class ReaderWriterWrapper implements ReaderWriter
	{
		public Document open ( DocManager docManager, final File imageFile, Hashtable hash ) throws IOException
		{
			throw new IOException ( "Dummy file reader reached." );
		}
		public boolean save ( DocManager docManager, final Document image, final File imageFile, final Hashtable hash ) throws IOException
		{
			return false;
		}
	}
}
