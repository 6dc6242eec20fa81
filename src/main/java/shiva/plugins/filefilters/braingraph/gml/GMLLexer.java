package shiva.plugins.filefilters.braingraph.gml;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits GML text into tokens: keys, integers, reals, strings and the brackets '[' and ']'.
 * Whitespace separates tokens, and '#' starts a comment that runs to the end of the line.
 */
public class GMLLexer
{
	public static final int EOF = 0;
	public static final int KEY = 1;
	public static final int INTEGER = 2;
	public static final int REAL = 3;
	public static final int STRING = 4;
	public static final int OPEN = 5;
	public static final int CLOSE = 6;

	private final Reader m_in;
	/** One character of look-ahead; -2 means none is held. */
	private int m_next = -2;
	private int m_line = 1;
	/** Text of the last key, number or string (a string without its quotes). */
	private String m_text;

	public GMLLexer(Reader in)
	{
		m_in = in;
	}

	public String getText()
	{
		return m_text;
	}

	/** Returns a ParseError whose message names the current line. */
	public ParseError error(String message)
	{
		return new ParseError(message + " at line " + m_line);
	}

	public int nextToken() throws IOException, ParseError
	{
		int c = read();
		// skip whitespace and comments
		while (c == '#' || (c >= 0 && Character.isWhitespace((char)c)))
		{
			if (c == '#')
				while (c != '\n' && c != -1)
					c = read();
			c = read();
		}
		if (c == -1)
			return EOF;
		if (c == '[')
			return OPEN;
		if (c == ']')
			return CLOSE;

		StringBuilder buf = new StringBuilder();
		if (c == '"')
		{
			// a string may span lines and holds no '"'
			while ((c = read()) != '"')
			{
				if (c == -1)
					throw error("Unterminated string");
				buf.append((char)c);
			}
			m_text = buf.toString();
			return STRING;
		}
		if (isKeyChar(c) && !isDigit(c))
		{
			buf.append((char)c);
			while (isKeyChar(peek()))
				buf.append((char)read());
			m_text = buf.toString();
			return KEY;
		}
		if (isDigit(c) || c == '+' || c == '-' || c == '.')
		{
			buf.append((char)c);
			for (c = peek(); isDigit(c) || c == '.' || c == 'e' || c == 'E' || c == '+' || c == '-'; c = peek())
				buf.append((char)read());
			m_text = buf.toString();
			try
			{
				Integer.parseInt(m_text);
				return INTEGER;
			}
			catch (NumberFormatException ex) {}
			try
			{
				Double.parseDouble(m_text);
				return REAL;
			}
			catch (NumberFormatException ex)
			{
				throw error("Invalid number " + m_text);
			}
		}
		throw error("Unexpected character '" + (char)c + "'");
	}

	private static boolean isDigit(int c)
	{
		return c >= '0' && c <= '9';
	}

	private static boolean isKeyChar(int c)
	{
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || isDigit(c);
	}

	private int peek() throws IOException
	{
		if (m_next == -2)
			m_next = m_in.read();
		return m_next;
	}

	private int read() throws IOException
	{
		int c = peek();
		m_next = -2;
		if (c == '\n')
			m_line++;
		return c;
	}
}
