package shiva.plugins.filefilters.braingraph.ilf;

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
 * Reader/writer for the Integrated Label File (ILF) format.
 */
public class IntegratedLabelFileReader implements ShivaPlugin, ReaderWriter {

    // attributes:
    /** An optional description of the plugin. */
    public static final String PLUGIN_DESCRIPTION = "Integrated Label File reader/writer";
    /** Description of the file type handled by the filter. */
    private static final String s_descript = "Integrated Label File";

    // class constants:
    private static final String[] s_exts = {".ilf"};

    // In order to avoid redundant singleton code, we will simply create one
    // reader/writer and filter, which we will return on request:
    private static final IntegratedLabelFileReader s_reader = new IntegratedLabelFileReader();
    /** the DocFilter interface that sits between the reader and the DocManager */
    private static final DocFilter s_filter = new DocFilter(s_reader, BrainGraphDoc.class, s_descript, s_exts);

    /**
     * gets the concrete IntegratedLabelFileReader singleton.
     */
    public static IntegratedLabelFileReader getReader() {
        return s_reader;
    }

    /**
     * gets the concrete IntegratedLabelFileReader doc filter. This filter
     * contains the singleton reader.
     */
    public static DocFilter getFilter() {
        return s_filter;
    }

    /**
     * adds the ILF filter to the doc manager as read and write filter.
     */
    public static void start() {
        DocManager manager = Main.docManager;
        manager.addReadFilter(s_filter);
        manager.addWriteFilter(s_filter);
    }

    /**
     * outlaws external instantiation of this class, since it's a singleton
     */
    private IntegratedLabelFileReader() {
    }

    /**
     * Any parser or label-parsing failure is printed and rethrown as an IOException carrying only
     * the original exception's text, so callers see one exception type.
     */
    public Document open(DocManager manager, File file, Hashtable properties) throws IOException {
        BrainGraphDoc doc = new BrainGraphDoc(properties);
        Element root;
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // keep the parser from resolving external entities and DTDs
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            documentBuilderFactory.setExpandEntityReferences(false);
            root = documentBuilderFactory.newDocumentBuilder().parse(file).getDocumentElement();
            parseDocumentRoot(doc, root);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new IOException(ex.toString());
        }
        // store the atlas name in the document's properties:
        doc.setProperty("atlas", root.getAttribute("atlas"));
        // A freshly loaded document matches its file, so it starts out unmodified.
        doc.setDirty(false);
        return doc;
    }

    /**
     * Only direct children of the root are examined; every "structure" element contributes
     * top-level labels, every "meta" element is read as document meta-data, and other tags are
     * ignored.
     */
    private void parseDocumentRoot(BrainGraphDoc doc, Element root) {
        // parse labels and meta-data from document root:
        NodeList children = root.getChildNodes();
        for (int i = 0, size = children.getLength(); i < size; i++) {
            Object node = children.item(i);
            if (node instanceof Element) {
                Element elm = (Element) node;
                if (elm.getTagName().equals("structure")) {
                    parseLabels(doc, elm, null);
                } else if (elm.getTagName().equals("meta")) {
                    parseMeta(doc, elm);
                }
            }
        }
    }

    /**
     * Recursion depth equals the label nesting depth. A "meta" element directly under "structure"
     * is ignored here, because it has no label to belong to.
     */
    private void parseLabels(BrainGraphDoc doc, Element elm, BrainLabel parentNode) {
        // (recursively) parse label list:
        NodeList children = elm.getChildNodes();
        for (int i = 0, size = children.getLength(); i < size; i++) {
            Object node = children.item(i);
            if (node instanceof Element) {
                Element childElm = (Element) node;
                if (childElm.getTagName().equals("label")) {
                    parseLabel(doc, childElm, parentNode);
                } else if (parentNode != null && childElm.getTagName().equals("meta")) {
                    parseMeta(parentNode, childElm);
                }
            }
        }
    }

    /**
     * A missing or non-numeric id makes parseInt throw, which open reports as an IOException.
     */
    private void parseLabel(BrainGraphDoc doc, Element elm, BrainLabel parentLabel) {
        // parse current node:
        int id = Integer.parseInt(elm.getAttribute("id"));
        String abbr = elm.getAttribute("abbreviation");
        String name = elm.getAttribute("name");
        Color color = parseColor(elm.getAttribute("color"));
        BrainLabel thisLabel = doc.add(id, color, abbr, name);
        if (parentLabel != null) {
            // The parent is always added before this call, because children are parsed only after
            // their own label is added.
            doc.setParent(id, parentLabel.getId());
        }

        parseLabels(doc, elm, thisLabel);
    }

    private void parseMeta(BrainGraphDoc graph, Element metaDataElm) {
        graph.setMetaData(MetaDataReader.read(metaDataElm));
    }

    private void parseMeta(BrainLabel label, Element metaDataElm) {
        label.setMetaData(MetaDataReader.read(metaDataElm));
    }

    /**
     * Accepts an optional leading '#' and keeps only the low 24 bits. For example, "#ff8000" gives
     * (255,128,0). Empty, non-hex or out-of-int-range text such as "ffffffff" falls back to black.
     */
    private static Color parseColor(String str) {
        try {
            if (str.startsWith("#")) {
                str = str.substring(1);
            }
            int colorVal = Integer.parseInt(str, 16);
            return new Color((colorVal >> 16) & 0xFF, (colorVal >> 8) & 0xFF, colorVal & 0xFF);
        } catch (Exception ex) {
            return Color.black;
        }
    }

    /**
     * escapes the characters that would break an XML attribute value
     */
    private static String escapeXml(Object value) {
        String str = String.valueOf(value);
        // The '&' is replaced first, so the entities produced by the later replacements are not
        // escaped a second time.
        return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Saves the document to the specified file
     *
     * @param docManager the DocManager we're working with
     * @param aDoc the Document instance to write to the file
     * @param file the File's data will be written to
     * @param aProperties optional properties for the file writer (may be null)
     * @return true on a successful file write, false if the document is not a
     * BrainGraphDoc
     */
    public boolean save(
            DocManager docManager, Document aDoc, File file, Hashtable aProperties) throws java.io.IOException {

        if (!(aDoc instanceof BrainGraphDoc)) {
            return false;
        }
        BrainGraphDoc bgDoc = (BrainGraphDoc) aDoc;
        bgDoc.updateCreationDate();
        PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(file)));
        String indent = "";
        String nextIndent = "\t";
        String nextNextIndent = "\t\t";

        writer.print(indent);
        writer.print("<milf");

        String atlas = (String) aDoc.getProperty("atlas");
        if (atlas == null || atlas.length() == 0) {
            // A document without an atlas name is written with this default.
            atlas = "Swanson1998";
        }
        writer.print(" atlas=\"" + escapeXml(atlas) + "\"");
        writer.println(">");

        MetaDataReader.write(writer, bgDoc.getMetaData(), nextIndent);

        writer.print(nextIndent);
        writer.println("<structure>");

        // Only roots are passed; each child is written nested inside its parent element, and that
        // nesting is what open uses to restore the parent links.
        printLabels(bgDoc.getRoots(), writer, nextNextIndent);

        writer.print(nextIndent);
        writer.println("</structure>");
        writer.print(indent);
        writer.println("</milf>");
        writer.close();
        // PrintWriter keeps write errors, such as a full disk, to itself
        if (writer.checkError()) {
            throw new IOException(file + " could not be written.");
        }

        return true;
    }

    private void printLabels(Collection roots, PrintWriter writer, String indent) throws IOException {
        Iterator iter = roots.iterator();

        while (iter.hasNext()) {
            printLabel((BrainLabel) iter.next(), writer, indent);
        }
    }

    private void printLabel(
            BrainLabel label, PrintWriter writer, String indent) throws IOException {
        String tagName = "label";
        writer.print(indent);
        writer.print("<");
        writer.print(tagName);

        writer.print(" id=\"" + label.getId() + "\"");
        Color color = label.getColor();
        if (color == null) {
            color = Color.black;
        }
        // The mask drops the alpha byte. toHexString does not pad, so (0,0,255) is written as
        // "#ff", which parseColor reads back as the same blue.
        writer.print(" color=\"#" + Integer.toHexString(color.getRGB() & 0x00FFFFFF) + "\"");
        writer.print(" abbreviation=\"" + escapeXml(label.getTag()) + "\"");
        writer.print(" name=\"" + escapeXml(label.getDescription()) + "\"");

        writer.println(">");

        // Each nesting level adds one tab.
        String childIndent = indent + '\t';

        // Meta-data is written before the child labels. The reader accepts "meta" anywhere among a
        // label's children.
        MetaDataReader.write(writer, label.getMetaData(), childIndent);

        printLabels(label.getChildren(), writer, childIndent);
        writer.print(indent);
        writer.print("</");
        writer.print(tagName);
        writer.println(">");
    }
}
