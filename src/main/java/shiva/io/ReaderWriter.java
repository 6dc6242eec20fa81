package shiva.io;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * <code>ReaderWriter</code> shall open and save a {@link Document}
 * from and to a {@link File}.
 * @see DocFilter#getReaderWriter(File)
 */
public interface ReaderWriter
{
	/**
	 * A null return makes DocManager.open return null and report failure.
	 */
	Document open(DocManager manager, File file, Hashtable properties) throws IOException;
	
	/**
	 * Returning false leaves the document's file, writer and dirty flag unchanged.
	 */
	boolean save(DocManager manager, Document document, File file, Hashtable properties) throws IOException;
}
