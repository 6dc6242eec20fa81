/*
 * Registers a read-only file filter that loads BrainGraph documents from `.gml` files. A single
 * shared reader and its `DocFilter` (description plus the `.gml` extension, bound to
 * `BrainGraphDoc`) are built when the class loads, and `start()` adds that filter to the
 * application's document manager. `open` reads the whole file into memory, lexes and parses it
 * into a GML object tree, and picks out the top-level `graph` list. It then hands that list to
 * `BrainGraphConverter` and returns the resulting document marked clean. `save` writes nothing and
 * returns false.
 */
package shiva.plugins.filefilters.braingraph.gml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;

import shiva.braingraph.BrainGraphDoc;
import shiva.core.Main;
import shiva.interfaces.ShivaPlugin;
import shiva.io.DocFilter;
import shiva.io.DocManager;
import shiva.io.Document;
import shiva.io.ReaderWriter;

public class GmlReader implements ShivaPlugin, ReaderWriter {
  public static final String PLUGIN_DESCRIPTION = "BrainGraph GML loader";

  private static final String s_descript = "BrainGraph GML";
  private static final String[] s_exts = {".gml"};
  /**
   * The private constructor keeps this the only instance, and the filter below is bound to it.
   */
  private static final GmlReader s_reader = new GmlReader();
  private static final DocFilter s_filter
          = new DocFilter(s_reader, BrainGraphDoc.class, s_descript, s_exts);

  public static GmlReader getReader() {
    return s_reader;
  }

  public static DocFilter getDocFilter() {
    return s_filter;
  }

  public static void start() {
    Main.docManager.addReadFilter(s_filter);
  }

  private GmlReader() {
  }

  @Override
  public Document open(DocManager manager, File file, Hashtable properties) throws IOException {

    // read the whole file into memory
    int size = (int) file.length();
    FileInputStream is = new FileInputStream(file);
    byte[] data = new byte[size];
    int bytes_read;
    try {
      // `read` may return fewer bytes than asked for, so the loop keeps reading into the rest of
      // the buffer until `file.length()` bytes are in.
      for (bytes_read = 0; bytes_read < size;
           bytes_read += is.read(data, bytes_read, size - bytes_read));
    } finally {
      is.close();
    }

    GMLObject gmlgraph = null;
    try {
      StringReader stream = new StringReader(new String(data));
      GMLLexer lexer = new GMLLexer(stream);
      GMLObject gobj = new GMLObject(lexer, null);
      gmlgraph = gobj.getGMLSubObject("graph", GMLObject.GMLlist, false);
    } catch (ParseError ex) {
      // `ParseError` is wrapped so callers see only the `IOException` that `open` declares.
      throw new IOException(ex.toString());
    }
    if (gmlgraph == null)
      throw new IOException("File does not contain a graph.");
    BrainGraphDoc doc = BrainGraphConverter.createBrainGraph(gmlgraph, properties);
    // A document just loaded matches the file on disk, so it starts with no unsaved changes.
    doc.setDirty(false);
    return doc;
  }

  @Override
  public boolean save(DocManager docManager, Document doc, File file, Hashtable properties) throws IOException {
    return false;
  }
}
