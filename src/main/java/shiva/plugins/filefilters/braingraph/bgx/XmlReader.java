package shiva.plugins.filefilters.braingraph.bgx;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import shiva.braingraph.BrainGraphDoc;
import shiva.braingraph.BrainLabel;
import shiva.braingraph.meta.MetaDataReader;
import shiva.core.Main;
import shiva.interfaces.ShivaPlugin;
import shiva.io.DocFilter;
import shiva.io.DocManager;
import shiva.io.Document;
import shiva.io.ReaderWriter;

/**
 * Reads and writes BrainGraph documents in the BGX XML format.
 */
public class XmlReader implements ShivaPlugin, ReaderWriter
{
	public static final String PLUGIN_DESCRIPTION = "BrainGraph XML loader";

	/** Short description for filter. */
	private static final String s_descript = "BrainGraph XML";

	/** Extensions read file filter will accept. */
	private static final String[] s_exts = {".bgx" };

	/** (Shared) instance that does reading and writing for the BrainGraph XML filter. */
	private static final XmlReader s_reader = new XmlReader();

	/** (Shared) instance that is the document filter for BrainGraph XML files. */
	private static final DocFilter s_filter = new DocFilter(s_reader, BrainGraphDoc.class, s_descript, s_exts);

	/** Get the shared instance */
	public static XmlReader getReader()
	{
		return s_reader;
	}

	/**
	 * Get a document filter for the BrainGraph XML documents.
	 */
	public static DocFilter getDocFilter()
	{
		return s_filter;
	}

	/** Initialize the BrainGraph XML filter services (add to DocFilter list) */
	public static void start()
	{
		// The same filter is registered for both reading and writing.
		DocManager docMan = Main.docManager;
		docMan.addReadFilter(s_filter);
		docMan.addWriteFilter(s_filter);
	}

	private XmlReader()
	{
	}

	/**
	 * Return a document from disk.
	 */
	public Document open(DocManager docManager, File fp, Hashtable properties) throws IOException
	{
		Element root;

		// Any parser or file error is rethrown as an IOException whose message is ex.toString().
		try
		{
			// do not resolve external entities or DTDs
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			root = factory.newDocumentBuilder().parse(fp).getDocumentElement();
		}
		catch (Exception ex)
		{
			throw new IOException(ex.toString());
		}

		BrainGraphDoc graph = new BrainGraphDoc(properties);

		parseDocumentRoot(graph, root);

		// getAttribute returns an empty string when atlas is absent, so this property is never
		// null.
		graph.setProperty("atlas",root.getAttribute("atlas"));

		// Cleared after populating, so a freshly opened graph counts as unchanged.
		graph.setDirty(false);

		return graph;
	}

	/** populate the graph from the label, edge and meta children of the root element */
	private void parseDocumentRoot(BrainGraphDoc graph, Element root)
	{
		NodeList	children = root.getChildNodes();
		Object		node;
		int			index;
		int			size = children.getLength();
		Element elm;
		// Children are handled in document order; text nodes and unknown tags are ignored.
		for (index = 0; index < size; ++index)
		{
			node = children.item(index);
			if (node instanceof Element)
			{
				elm = (Element)node;
				if (elm.getTagName().equals("label"))
					parseLabel(graph, elm);
				else if (elm.getTagName().equals("edge"))
					parseEdge(graph, elm);
				else if (elm.getTagName().equals("meta"))
					parseMeta(graph,elm);
			}
		}
	}

	private void parseLabel(BrainGraphDoc graph, Element label)
	{
		// index must parse as an int, otherwise NumberFormatException escapes open rather than
		// IOException.
		int 	id = Integer.parseInt(label.getAttribute("index"));
		String abbr = label.getAttribute("abbreviation");
		String name = label.getAttribute("name");
		// A missing color attribute arrives as an empty string and becomes black.
		Color color = parseColor(label.getAttribute("color"));

		graph.add(id, color, abbr, name);
	}

	private void parseEdge(BrainGraphDoc graph, Element edgeElm)
	{
		int headId = Integer.parseInt(edgeElm.getAttribute("head"));
		int tailId = Integer.parseInt(edgeElm.getAttribute("tail"));

		// head is the parent and tail the child, matching what printEdges writes.
		graph.setParent(tailId, headId);
	}

	private void parseMeta(BrainGraphDoc graph, Element metaDataElm)
	{
		graph.setMetaData(MetaDataReader.read(metaDataElm));
	}



 /**
  * Parses RRGGBB hex with an optional leading '#', e.g. "#ff8000" gives (255,128,0); empty or
  * invalid text gives black.
  */
 private static Color parseColor(String str)
	{
		Color color;

		try
		{
			if (str.startsWith("#"))
				str = str.substring(1);

			int colorVal = Integer.parseInt(str, 16);

			color = new Color((colorVal >> 16) & 0xff, (colorVal >> 8) & 0xff, (colorVal) & 0xff);
		}
		catch (Exception ex)
		{
			color = Color.black;
		}

		return color;
	}

	/**
	 * Write document to BrainGraph XML file.
	 *
	 * @param fp file to write to.
	 * @return true if file has been written out.
	 * @throws IOException if file could not be written out.
	 */
	public boolean save(DocManager docManager, Document doc, File fp, Hashtable properties)
		throws IOException
	{
		// Returning false signals that this writer does not handle the document type.
		if (!(doc instanceof BrainGraphDoc))
			return false;

		BrainGraphDoc bgDoc = (BrainGraphDoc) doc;
		PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(fp)));
		String indent = "";

		writer.print(indent);
		// The atlas attribute is always written with this fixed value.
		writer.println("<braingraph atlas=\"Swanson1998\">");

		// Metadata first, then all labels, then edges, so every edge read back refers to a label
		// already added.
		MetaDataReader.write(writer, bgDoc.getMetaData(), indent + '\t');

		printNodeList(bgDoc, writer, indent + '\t');
		printEdges(bgDoc, writer, indent + '\t');

		writer.print(indent);
		writer.println("</braingraph>");

		writer.close();
		// PrintWriter keeps write errors, such as a full disk, to itself
		if (writer.checkError())
			throw new IOException(fp + " could not be written.");

		return true;
	}

	private void printNodeList(BrainGraphDoc bgDoc, PrintWriter writer, String indent)
		throws IOException
	{
		BrainLabel label;
		int size = bgDoc.size();

		for (int i = 0; i < size; i++)
		{
			label = bgDoc.getRow(i);
			printNode(label, writer, indent);
		}
	}

	private void printNode(BrainLabel label, PrintWriter writer, String indent)
		throws IOException
	{
		String tagName = "label";

		writer.print(indent);
		writer.print('<');
		writer.print(tagName);
		writer.print(" index=\"" + label.getId() + '"');
		writer.print(" abbreviation=\"" + escapeAttribute(label.getTag()) + '"');
		writer.print(" name=\"" + escapeAttribute(label.getDescription()) + '"');
		// Alpha is masked off and the hex is not zero-padded: pure blue writes as "#ff", which
		// parseColor reads back as (0,0,255).
		if (label.getColor() != null)
			writer.print(" color=\"#" + Integer.toHexString(
				label.getColor().getRGB() & 0x00FFFFFF) + '"');
		writer.println("/>");
	}

	/** Escape characters that may not appear verbatim in an XML attribute value. */
	private static String escapeAttribute(Object value)
	{
		// String.valueOf turns a null tag or description into the text "null".
		String str = String.valueOf(value);
		StringBuilder buf = new StringBuilder(str.length());

		for (int i = 0; i < str.length(); i++)
		{
			char ch = str.charAt(i);
			// Each character is escaped once in a single pass, so the '&' inside an inserted
			// entity is never escaped again.
			if (ch == '&')
				buf.append("&amp;");
			else if (ch == '<')
				buf.append("&lt;");
			else if (ch == '>')
				buf.append("&gt;");
			else if (ch == '"')
				buf.append("&quot;");
			else
				buf.append(ch);
		}

		return buf.toString();
	}

	private void printEdges(BrainGraphDoc bgDoc, PrintWriter writer, String indent)
		throws IOException
	{
		BrainLabel label;
		BrainLabel child;
		Collection children;
		Iterator iter;

		int size = bgDoc.size();

		// One edge per parent-child pair, in row order, with the parent's id as head.
		for (int i = 0; i < size; i++)
		{
			label = bgDoc.getRow(i);
			int head = label.getId();
			children = label.getChildren();
			iter = children.iterator();

			while (iter.hasNext())
			{
				child = (BrainLabel)iter.next();
				printEdge(head, child.getId(), writer, indent);
			}
		}
	}

	private void printEdge(int head, int tail, PrintWriter writer, String indent)
		throws IOException
	{
		writer.print(indent);
		writer.print("<edge");
		writer.print(" relationship=\"anatomical containment\"");
		writer.print(" head=\"" + head + '"');
		writer.print(" tail=\"" + tail + '"');
		writer.println("/>");
	}
}
