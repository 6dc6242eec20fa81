/*
 * Converts a MetaData to and from a meta XML element. read adds one value for each child element,
 * keyed by its tag name, and write prints one child line for each value, with keys in sorted
 * order. Dashes in tag names become spaces on read, and spaces become dashes on write, so the key
 * "first name" round-trips as <first-name>.
 */
package shiva.braingraph.meta;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MetaDataReader {
  public static MetaData read(Element metaDataElm) {
    MetaData metaData = new MetaData();
    NodeList children = metaDataElm.getChildNodes();
    int size = children.getLength();

    for (int i = 0; i < size; i++) {
      Object node = children.item(i);

      if (node instanceof Element) {
        Element elm = (Element)node;
        String text = null;
        // Only the first child node is used, and an element with no text child still adds an empty
        // value rather than being skipped.
        Node child = elm.getFirstChild();

        if (child != null && child instanceof CharacterData) {
          text = ((CharacterData)child).getData();
        }

        if (text != null) {
          text = text.trim();
        } else {
          text = "";
        }

        metaData.addProperty(getInputKey(elm.getTagName()), text);
      }
    }

    return metaData;
  }

  public static void write(PrintWriter writer, MetaData metaData,
      String indent) {
    // Nothing is written for null or empty metadata, not even an empty meta element.
    if (metaData == null || metaData.getProperties().size() == 0) {
      return;
    }

    writer.print(indent);
    writer.println("<meta>");

    TreeSet set = new TreeSet(metaData.getProperties().keySet());

    for (Iterator iter = set.iterator(); iter.hasNext();) {
      String key = (String)iter.next();
      LinkedList list = metaData.getProperty(key);

      for (Iterator valueIter = list.iterator(); valueIter.hasNext();) {
        writer.print(indent);
        writer.print("\t<" + getOutputKey(key) + ">");
        writer.println(getOutputValue("" + valueIter.next()) + "</" + getOutputKey(key) + ">");
      }
    }

    writer.print(indent);
    writer.println("</meta>");
  }

  private static String getInputKey(String key) {
    return key.replace('-', ' ');
  }

  private static String getOutputKey(String key) {
    return key.replace(' ', '-');
  }

  /**
   * A value holding '<', '&' or "--" is wrapped in a CDATA section, so it is written as-is instead
   * of being read back as markup.
   */
  private static String getOutputValue(String text) {
    if (text.indexOf('<') >= 0 || text.indexOf("--") >= 0 ||
        text.indexOf('&') >= 0) {
      return "<![CDATA[" + text + "]]>";
    }

    return text;
  }
}
