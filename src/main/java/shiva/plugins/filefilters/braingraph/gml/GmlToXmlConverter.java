/*
 * Converts a GML brain graph into braingraph XML, using a separate label document as the reference
 * for node identity. `readGML` parses the GML `graph` list into a `BrainGraphDoc` the same way the
 * GML reader plugin does. `writeXml` then emits one `<label>` element per row and one `<edge>`
 * element per parent–child link. Every node and edge is keyed by the id its tag has in the label
 * document, not by its position in the GML graph. `main` loads the label document first, from a
 * file or a classpath resource, then reads the GML and writes the XML file.
 */
package shiva.plugins.filefilters.braingraph.gml;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import shiva.braingraph.BrainGraphDoc;
import shiva.braingraph.BrainLabel;
import shiva.core.Main;
import shiva.plugins.filefilters.braingraph.lbl.BrainLabelReader;

/**
 *  Reads a BrainGraphDoc from a GML file and prints a BrainGraphDoc
 *  as braingraph XML.
 */
public class GmlToXmlConverter {
  public static final String DEFAULT_LABEL_RC = "shiva/resources/structures.lbl";


  public BrainGraphDoc readGML(File file) throws Exception {
    // read the whole file into memory
    int size = (int) file.length();
    FileInputStream is = new FileInputStream(file);
    byte[] data = new byte[size];
    int bytes_read;
    try {
      // Repeats partial reads until the buffer, sized from the file length, is full.
      for (bytes_read = 0; bytes_read < size;
           bytes_read += is.read(data, bytes_read, size - bytes_read));
    } finally {
      is.close();
    }


    GMLObject gmlgraph = null;

      StringReader stream = new StringReader(new String(data));
      GMLLexer lexer = new GMLLexer(stream);
      GMLObject gobj = new GMLObject(lexer, null);
      gmlgraph = gobj.getGMLSubObject("graph", GMLObject.GMLlist, false);

    if (gmlgraph == null)
      throw new IOException("File does not contain a graph.");

    // An empty property table is passed because a standalone conversion has no document manager
    // settings to supply.
    return BrainGraphConverter.createBrainGraph(gmlgraph, new Hashtable()); 

  }

  public void writeXml(BrainGraphDoc doc, PrintWriter writer, BrainGraphDoc labelDoc) throws IOException {

    printGraph(doc, writer, "", labelDoc);

  }

  private void printGraph(BrainGraphDoc graph, PrintWriter writer, String indent, BrainGraphDoc labelDoc) throws IOException {

    writer.print(indent);

    // Nodes are written before edges, and the edges refer back to the node indexes written here.
    writer.println("<braingraph atlas=\"Swanson1998\">"); 
    printNodeList(graph, writer, indent + "\t", labelDoc);
    printEdges(graph, writer, indent + "\t", labelDoc);
    writer.print(indent);
    writer.println("</braingraph>");

  }


  private void printNodeList(BrainGraphDoc doc, PrintWriter writer, String indent, BrainGraphDoc labelDoc) throws IOException {
    int size = doc.size();
    for (int i = 0; i < size; i++) {
      BrainLabel label = doc.getRow(i);
      printLabel(label, writer, indent, labelDoc);
    }
  }

  private void printNodeList(Collection nodeList, PrintWriter writer, String indent) throws IOException {
    writer.print(indent);
    Iterator iter = nodeList.iterator();
    while (iter.hasNext()) {
      writer.print(" " + ((BrainLabel) iter.next()).getId());
    } writer.println();
  }

  private void printLabel(BrainLabel label, PrintWriter writer, String indent, BrainGraphDoc labelDoc) throws IOException {
    String tagName = "label";
    String tag = label.getTag();
    // A row whose tag is absent from the label document gets id -1 and is not written. An edge
    // touching it is skipped in `printEdges` too.
    BrainLabel tmpLabel = labelDoc.getLabel(tag);
    int id = tmpLabel == null ? -1 : tmpLabel.getId();
    if (id >= 0) {
      writer.print(indent); 
      writer.print("<");
      writer.print(tagName); 
      writer.print(" index=\"" + id + "\"");
 
      // The label is fetched again by id, so its abbreviation, name and color come from the label
      // document rather than the GML row.
      BrainLabel l = labelDoc.getLabel(id);
      writer.print(" abbreviation=\"" + escapeXml(l.getTag()) + "\"");
      writer.print(" name=\"" +
			   escapeXml(l.getDescription()) + "\"");
      // The alpha byte is masked off. For example, opaque red `0xFFFF0000` becomes `0xFF0000` and
      // prints as `ff0000`.
      writer.print(" color=\"#" + 
			   Integer.toString(l.getColor().getRGB() & 0xffffff, 16) + "\"");
      writer.print(" description=\"\"");
      writer.println("/>");
    } else if (tag != null && tag.length() > 0) {
      // Unmatched tags are reported on standard output, while null or empty tags are skipped
      // without a message.
      System.out.println("Unable to find id for " + tag);
    }
  }

  // escapes text for use inside a double-quoted XML attribute
  private static String escapeXml(String text) {
    if (text == null)
      return null;
    // `&` is replaced first so the ampersands introduced by the later entities are not escaped a
    // second time.
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private void printEdges(BrainGraphDoc doc, PrintWriter writer, String indent, BrainGraphDoc labelDoc) throws IOException {
    int size = doc.size();
    for (int i = 0; i < size; i++) {
      BrainLabel label = doc.getRow(i);
      // Each child of a row produces one edge from that row to the child.
      Iterator iter = label.getChildren().iterator();
      while (iter.hasNext()) {
        // nodes are written with their labelDoc ids, so the edges use them too
        BrainLabel head = labelDoc.getLabel(label.getTag());
        BrainLabel tail = labelDoc.getLabel(((BrainLabel) iter.next()).getTag());
        // An edge is written only when both endpoint tags resolve in the label document.
        if (head != null && tail != null)
          printEdge(head.getId(), tail.getId(), writer, indent);
      }
    }
  }

  private void printEdge(int head, int tail, PrintWriter writer, String indent) throws IOException {
    writer.print(indent);
    writer.print("<edge");
    writer.print(" relationship=\"anatomical containment\"");
    writer.print(" color=\"black\"");
    writer.print(" style=\"solid\"");
    // head and tail reference nodes by index
    writer.print(" head=\"" + head + "\"");
    writer.print(" tail=\"" + tail + "\"");
    writer.println("/>");
  }

  public static void main(String[] args) throws Exception {
    // Arguments are the GML input path, the XML output path and an optional label file. With fewer
    // than two arguments it returns without doing anything.
    if (args.length < 2)
      return;
    InputStream is;
    if (args.length >= 3) {
      is = new FileInputStream(args[2]);
    } else {
      is = ClassLoader.getSystemResourceAsStream(DEFAULT_LABEL_RC);
    }
    // The label document is loaded from a stream, so a null file is passed.
    BrainGraphDoc labelDoc = (BrainGraphDoc) BrainLabelReader.getReader().open(Main.docManager, null, is, new Hashtable());
    GmlToXmlConverter converter = new GmlToXmlConverter();
    BrainGraphDoc doc = converter.readGML(new File(args[0]));
    PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(args[1])));
    converter.writeXml(doc, writer, labelDoc);
    writer.close();
    // `PrintWriter` does not throw on write failures, so its error flag is the only sign the
    // output file is incomplete.
    if (writer.checkError())
      throw new IOException(args[1] + " could not be written.");
  }

}
