package shiva.plugins.filefilters.braingraph.gml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A GML list: key/value pairs in file order, where a value is an Integer, a Double, a String or a
 * nested GMLObject. The whole file is a list without brackets.
 */
public class GMLObject
{
	public static final int GMLinteger = 0;
	public static final int GMLreal = 1;
	public static final int GMLstring = 2;
	public static final int GMLlist = 3;

	private final List m_keys = new ArrayList();
	private final List m_values = new ArrayList();
	/** Key, type and position of the last getGMLSubObject match, for getNextGMLSubObject. */
	private String m_iterKey;
	private int m_iterType;
	private int m_iterPos = -1;

	private GMLObject()
	{
	}

	/**
	 * Parses key/value pairs up to the closing ']' of a list, or, when key is null, up to the end
	 * of the file.
	 * @param key the key this list is the value of, or null for the whole file
	 */
	public GMLObject(GMLLexer lexer, String key) throws ParseError, IOException
	{
		for (int token = lexer.nextToken(); ; token = lexer.nextToken())
		{
			if (token == (key == null ? GMLLexer.EOF : GMLLexer.CLOSE))
				return;
			if (token != GMLLexer.KEY)
				throw lexer.error(key == null ? "Expecting key" : "Expecting key or ']'");
			String name = lexer.getText();
			Object value;
			switch (lexer.nextToken())
			{
			case GMLLexer.INTEGER:
				value = Integer.valueOf(lexer.getText());
				break;
			case GMLLexer.REAL:
				value = Double.valueOf(lexer.getText());
				break;
			case GMLLexer.STRING:
				value = lexer.getText();
				break;
			case GMLLexer.OPEN:
				value = new GMLObject(lexer, name);
				break;
			default:
				throw lexer.error("Expecting GML value");
			}
			m_keys.add(name);
			m_values.add(value);
		}
	}

	/**
	 * Returns the first list under key and starts an iteration over the lists under that key,
	 * continued by getNextGMLSubObject.
	 * @param create add an empty list when none is found
	 */
	public GMLObject getGMLSubObject(String key, int type, boolean create)
	{
		m_iterKey = key;
		m_iterType = type;
		m_iterPos = indexOf(key, type, 0);
		if (m_iterPos < 0 && create)
		{
			m_keys.add(key);
			m_values.add(new GMLObject());
			m_iterPos = m_keys.size() - 1;
		}
		return m_iterPos < 0 ? null : (GMLObject)m_values.get(m_iterPos);
	}

	/** The next list under the key of the last getGMLSubObject, or null. */
	public GMLObject getNextGMLSubObject()
	{
		if (m_iterPos < 0)
			return null;
		m_iterPos = indexOf(m_iterKey, m_iterType, m_iterPos + 1);
		return m_iterPos < 0 ? null : (GMLObject)m_values.get(m_iterPos);
	}

	/**
	 * The first value of the given type under path, or null. A dotted path such as
	 * "Image.Location" goes through nested lists; an integer is returned as a Double where a real
	 * is asked for.
	 */
	public Object getValue(String path, int type)
	{
		int dot = path.indexOf('.');
		if (dot >= 0)
		{
			GMLObject list = (GMLObject)getValue(path.substring(0, dot), GMLlist);
			return list == null ? null : list.getValue(path.substring(dot + 1), type);
		}
		int i = indexOf(path, type, 0);
		if (i < 0)
			return null;
		Object value = m_values.get(i);
		if (type == GMLreal && value instanceof Integer)
			return Double.valueOf(((Integer)value).doubleValue());
		return value;
	}

	private int indexOf(String key, int type, int from)
	{
		for (int i = from; i < m_keys.size(); i++)
		{
			int valueType = typeOf(m_values.get(i));
			if (key.equals(m_keys.get(i)) && (valueType == type || (type == GMLreal && valueType == GMLinteger)))
				return i;
		}
		return -1;
	}

	private static int typeOf(Object value)
	{
		if (value instanceof Integer)
			return GMLinteger;
		if (value instanceof Double)
			return GMLreal;
		if (value instanceof String)
			return GMLstring;
		return GMLlist;
	}
}
