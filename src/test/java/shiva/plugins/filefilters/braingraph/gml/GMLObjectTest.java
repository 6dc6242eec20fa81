/*
 * Parses GML text from strings through GMLLexer into GMLObject and checks typed lookups, dotted
 * key paths and walking over several sub-objects that share a key. It also checks that each kind
 * of malformed input raises ParseError.
 */
package shiva.plugins.filefilters.braingraph.gml;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;

public class GMLObjectTest
{
	private static GMLObject parse(String text) throws ParseError, IOException
	{
		return new GMLObject(new GMLLexer(new StringReader(text)), null);
	}

	@Test public void valuesPathsAndIteration() throws Exception
	{
		// The leading # line is a comment up to its newline, so its unbalanced bracket and quote
		// must be ignored. The string value s runs across a newline.
		GMLObject file = parse("# comment [ \"\n"
			+ "graph [ n 7 r -1.5e2 s \"two\nlines\" g [ c [ x 3 ] ] e [ k 1 ] e [ k 2 ] r2 1. ]");
		GMLObject graph = file.getGMLSubObject("graph", GMLObject.GMLlist, false);
		assertEquals(7, graph.getValue("n", GMLObject.GMLinteger));
		// The exponent form -1.5e2 reads as -150.0, and r2's trailing dot on the next check still
		// makes it a real.
		assertEquals(-150.0, graph.getValue("r", GMLObject.GMLreal));
		assertEquals(1.0, graph.getValue("r2", GMLObject.GMLreal));
		assertEquals("two\nlines", graph.getValue("s", GMLObject.GMLstring));
		// an integer serves where a real is asked for, not the other way round
		assertEquals(3.0, graph.getValue("g.c.x", GMLObject.GMLreal));
		assertNull(graph.getValue("r", GMLObject.GMLinteger));
		assertNull(graph.getValue("s", GMLObject.GMLlist));
		assertEquals(1, graph.getGMLSubObject("e", GMLObject.GMLlist, false).getValue("k", GMLObject.GMLinteger));
		// getNextGMLSubObject carries on the search that getGMLSubObject started for key "e",
		// giving the second e and then null once none is left.
		assertEquals(2, graph.getNextGMLSubObject().getValue("k", GMLObject.GMLinteger));
		assertNull(graph.getNextGMLSubObject());
		assertNull(graph.getGMLSubObject("x", GMLObject.GMLlist, false));
		// With the last argument true, a missing list is created instead of null being returned.
		assertNotNull(graph.getGMLSubObject("x", GMLObject.GMLlist, true));
	}

	@Test public void syntaxErrorsRaiseParseError() throws IOException
	{
		// Each text breaks the grammar in one way: an unclosed string, a key with no value, a
		// missing closing bracket, a stray bracket, values with no key, a malformed number, an
		// unknown character, and a key with nothing after it.
		String[] bad = { "graph [ s \"open", "graph [ n ]", "graph [ n 1", "]", "graph [ 1 2 ]",
			"graph [ n 1.2.3 ]", "graph [ n @ ]", "graph" };
		for (int i = 0; i < bad.length; i++)
		{
			try
			{
				parse(bad[i]);
				fail(bad[i]);
			}
			catch (ParseError expected) {}
		}
	}
}
