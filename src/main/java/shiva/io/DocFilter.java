package shiva.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Swing file filter that maps file name extensions to a ReaderWriter and a document class.
 */
public class DocFilter extends FileFilter
{
	private ReaderWriter m_rw;
	private Class m_docClass;
	private String m_descript;
	private String []				m_extList;

	public DocFilter ( ReaderWriter rw, Class docClass, String descript, String [] extList )
	{
		int size, i;

		m_rw = rw;
		m_docClass = docClass;
		// Builds the chooser text; for example "Raw" with {".raw", ".img"} gives "Raw (*.raw,
		// *.img)". A null extension list throws here.
		descript += " (";
		m_extList = extList;
		size = extList.length;
		for (i = 0; i < size; i++)
		{
			if (i > 0) descript += ", ";
			descript += "*" + extList [i];
		}
		descript += ")";
		m_descript = descript;
	}

	/**
	 * Accept function, which tests for the extension.
	 */
	public boolean accept ( File file )
	{
		String filename;
		int i, size;

		// Directories always pass so the chooser can browse into them.
		if (file.isDirectory ()) return true;

		filename = file.getName ();
		// The name is lower-cased before matching, so extensions must be given in lower case to
		// ever match.
		filename = filename.toLowerCase ();

		size = m_extList.length;
		// A plain suffix test: the first matching extension accepts the file. An empty list
		// accepts only directories.
		for (i = 0; i < size; i++)
		{
			if (filename.endsWith ( m_extList [i] ))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Get Description for this type, this is used by the FileChooser
	 * to show which extensions a specific type of image files has.
	 */
	public String getDescription ()
	{
		return m_descript;
	}

	/**
	 * Set Description.
	 */
	public void setDescription ( String descript )
	{
		m_descript = descript;
	}
	/**
	 * Get the Document Class of this file filter.
	 *
	 * @return Document Class
	 */
	public Class getDocClass ()
	{
		return m_docClass;
	}

	/**
	 * Set the Document Class of this filter.
	 */
	public void setDocClass ( Class docClass )
	{
		m_docClass = docClass;
	}

	/**
	 * Get the image reader.
	 */
	public ReaderWriter getReaderWriter ( final File f )
	{
		return m_rw;
	}

	/**
	 * Set the Image Reader.
	 *
	 * @param img Image Reader
	 */
	public void setReaderWriter ( ReaderWriter img )
	{
		m_rw = img;
	}

	/**
	 * Returns the file unchanged if accepted, including directories. Otherwise it appends an
	 * extension: with useExists, the first extension that gives an existing file; else the first
	 * extension, e.g. "scan" with {".raw"} gives "scan.raw".
	 */
	public File repairFileName ( File oldImgFile, boolean useExists )
	{
		File imgFile;

		if (accept ( oldImgFile ))
		{
			imgFile = oldImgFile;
		}
		else
		{
			if (useExists)
			{
				for (int i = 0; i < m_extList.length; i++)
				{
					imgFile = new File ( oldImgFile.getPath () + m_extList [i] );
					if (imgFile.exists ()) return imgFile;
				}
			}
			// Throws ArrayIndexOutOfBoundsException if the extension list is empty.
			imgFile = new File ( oldImgFile.getPath () + m_extList [0] );
		}
		return imgFile;
	}
}
