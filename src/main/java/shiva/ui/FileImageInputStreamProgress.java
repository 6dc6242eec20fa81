/*
 * Image input stream over a file that reports read progress. At construction it opens a Progress
 * from Main.progressReport whose range runs from 0 to the file length in bytes. After each read
 * and each seek, the progress is set to the current stream position. close() closes the stream
 * first and then the progress.
 */
package shiva.ui;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.imageio.stream.FileImageInputStream;

import shiva.core.Main;
import shiva.interfaces.Progress;

public class FileImageInputStreamProgress extends FileImageInputStream
{
	private final Progress m_progress;
	
	public FileImageInputStreamProgress(File file)
		throws FileNotFoundException, IOException
	{
		super(file);
		// length() is known when the file opens, so the progress range is exact rather than
		// estimated.
		m_progress = Main.progressReport.newProgress(0, (int)length());
	}
	
	public FileImageInputStreamProgress(RandomAccessFile file)
	{
		super(file);
		m_progress = Main.progressReport.newProgress(0, (int)length());
	}
	
	@Override
	public void close() throws IOException
	{
		super.close();
		m_progress.close();
	}
	
	@Override
	public int read() throws IOException
	{
		int v = super.read();
		// streamPos has already been advanced by super.read, so the value shown is the absolute
		// file offset, not a count of bytes.
		m_progress.setValue((int)streamPos);
		return v;
	}
	
	@Override
	public  int read(byte[] b, int off, int len) throws IOException
	{
		int v = super.read(b, off, len);
		m_progress.setValue((int)streamPos);
		return v;
	}
	
	@Override
	public void seek(long pos) throws IOException
	{
		super.seek(pos);
		// A backward seek lowers the reported value. For example, seeking to 0 after reading 500
		// bytes sets the progress back to 0.
		m_progress.setValue((int)streamPos);
	}
	
	public Progress getProgress()
	{
		return m_progress;
	}
}
