/*
 * Rewrites a BGX file in a fixed order. main parses the file named by its first argument and
 * writes back to that same file. sortPrint writes the root tag and its attributes, then any other
 * child elements in their found order, then labels sorted by index, then edges sorted by head and
 * then tail. The three comparators share one rule: a label always sorts before an edge. Since a
 * TreeSet keeps only the first of two elements that compare equal, duplicate label indices or
 * duplicate head/tail pairs collapse to one. Text nodes between children are not copied.
 */
package shiva.plugins.filefilters.braingraph.bgx;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

public class XmlSorter
{
	/**
	 * Chooses the comparator from the first element's tag. Each of the two comparators handles a
	 * second element whose tag is the other one.
	 */
	public static Comparator elementComparator = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			Element e1 = (Element)o1;

			if (e1.getTagName().equals("label"))
				return labelComparator.compare(o1, o2);
			else
				return edgeComparator.compare(o1, o2);
		}
	};

	public static Comparator labelComparator = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			try
			{
				Element e1 = (Element)o1;
				Element e2 = (Element)o2;

				// When a label is compared against an edge it is always less, so labels come
				// before edges.
				if (e2.getTagName().equals("edge"))
					return -1;

				// For example, index 3 against index 12 gives -9, so label 3 is placed first.
				int v = Integer.parseInt(e1.getAttribute("index"))
					- Integer.parseInt(e2.getAttribute("index"));

				if (v != 0)
					return v;

				// Reached only when two labels share an index. Returning 0 makes the TreeSet drop
				// the later one.
				System.err.println("equal edge found:");
				System.err.println(o1);
				System.err.println(o2);

				return v;
			}
			catch (Exception ex){ex.printStackTrace();}

			// A missing or non-numeric attribute ends up here and counts as equal, so that element
			// is dropped from the set.
			return 0;
		}
	};
		
	public static Comparator edgeComparator = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			try
			{
				Element e1 = (Element)o1;
				Element e2 = (Element)o2;

				// When an edge is compared against a label it is always greater.
				if (e2.getTagName().equals("label"))
					return 1;

				int v;

				// For example, head 5 tail 9 sorts after head 4 tail 20 and before head 5 tail 11.
				v = Integer.parseInt(e1.getAttribute("head"))
					- Integer.parseInt(e2.getAttribute("head"));

				if (v != 0)
					return v;

				return 
					Integer.parseInt(e1.getAttribute("tail"))
					- Integer.parseInt(e2.getAttribute("tail"));
			}
			catch (Exception ex){ex.printStackTrace();}

			return 0;
		}
	};

	public static void sortPrint(Document doc, PrintWriter writer)
	{
		TreeSet treeSet = new TreeSet(elementComparator);
		Element root = doc.getDocumentElement();
		NodeList children = root.getChildNodes();
		Element elm;
		Object node;
		Iterator iter;
		int index;
		int size = children.getLength();

		writer.print("<");
		writer.print(root.getTagName());
		NamedNodeMap attributes = root.getAttributes();
		// attribute values are escaped again, as the parser unescaped them
		for (index = 0; index < attributes.getLength(); ++index)
			writer.print(" " + attributes.item(index).getNodeName() + "=\"" + attributes.item(index).getNodeValue()
				.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + '"');
		writer.println(">");

		// elements are written as XML text, without a declaration of their own
		LSSerializer serializer = ((DOMImplementationLS)doc.getImplementation()).createLSSerializer();
		serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);

		for (index = 0; index < size; ++index)
		{
			node = children.item(index);
			
			// matches() must match the whole tag, so only tags exactly "label" or "edge" are
			// sorted.
			if (node instanceof Element && ((Element)node).getTagName().matches("label|edge"))
				treeSet.add(node);
			// other elements, such as meta, which the comparators do not know, come first as they are
			else if (node instanceof Element)
				writer.println("\t" + serializer.writeToString((Node)node));
		}

		iter = treeSet.iterator();
		while (iter.hasNext())
		{
			elm = (Element)iter.next();
			writer.print("\t");
			writer.println(serializer.writeToString(elm));
		}

		// The closing tag is written without a trailing newline.
		writer.print("</" + root.getTagName() + ">");
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length < 1)
			return;
	
		DocumentBuilderFactory factory;
		DocumentBuilder        dBuilder;
		Document               doc;
		PrintWriter			   writer;

		factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dBuilder = factory.newDocumentBuilder();

		doc = dBuilder.parse(args[0]);
		// The file is already fully parsed into memory at this point, because FileWriter empties
		// it on opening.
		writer = new PrintWriter(
			new BufferedWriter(new FileWriter(args[0])));

		sortPrint(doc, writer);
		writer.close();
		if (writer.checkError())
			throw new IOException(args[0] + " could not be written.");
	}
}
