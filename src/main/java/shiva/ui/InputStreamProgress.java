/*
 * Pass-through input stream that counts the bytes read or skipped and reports the running count to
 * a Progress. The range of that Progress comes from in.available() at construction time. close()
 * closes the wrapped stream and then the progress, and reset() restarts the count at zero.
 */
package shiva.ui;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import shiva.core.Main;
import shiva.interfaces.Progress;

public class InputStreamProgress extends FilterInputStream
{
	/**
	 * Running total of bytes delivered. reset() sets it back to 0.
	 */
	private int m_numRead;

	private final Progress m_progress;

	public InputStreamProgress(InputStream in)
	{
		super(in);
		int size;
		try
		{
			// available() is only an estimate of the bytes readable without blocking, so the count
			// can go past the range. If available() throws, the range becomes 0..0.
			size = in.available();
		}
		catch (IOException ioe)
		{
			size = 0;
		}
		m_progress = Main.progressReport.newProgress(0, size);
	}
	
	public Progress getProgress()
	{
		return m_progress;
	}
	
	@Override
	public int read() throws IOException
	{
		int c = super.read();
		// A return of -1 at end of stream is not counted.
		if (c >= 0)
		{
			m_progress.setValue(++m_numRead);
		}
		return c;
	}
	
	@Override
	public int read(byte[] b)
		throws IOException
	{
		int num = super.read(b);
		if (num > 0)
		{
			// The counter is increased and its new value passed on in one expression. End of
			// stream (-1) and zero-length reads leave it unchanged.
			m_progress.setValue(m_numRead += num);
		}
		return num;
	}
	
	@Override
	public int read(byte[] b, int off, int len)
		throws IOException
	{
		int num = super.read(b, off, len);
		if (num > 0)
		{
			m_progress.setValue(m_numRead += num);
		}
		return num;
	}
	
	@Override
	public long skip(long n)
		throws IOException
	{
		long num = super.skip(n);
		if (num > 0)
		{
			// skip returns a long; the compound assignment narrows the sum back to int.
			m_progress.setValue(m_numRead += num);
		}
		return num;
	}
	
	@Override
	public void close()
		throws IOException
	{
		in.close();
		m_progress.close();
	}

	@Override
	public synchronized void reset()
		throws IOException
	{
		super.reset();
		// Both the counter and the progress restart from zero after the stream rewinds to its
		// mark.
		m_numRead = 0;
		m_progress.setValue(0);
	}
}
