/*
 * Saves and opens label graphs in each format through the document manager's filters, which
 * startPlugins registers. graph builds a three-label tree with document and label metadata and
 * with text that XML must escape. roundTrip saves that tree with the filter matched by the file
 * name and reads the file back through open, whose open action stores in s_opened the document it
 * is handed. The other tests write format text by hand to check parsing, failures on damaged files
 * and on a full disk, and the filter that accepts every graph format.
 */
package shiva.plugins.filefilters.braingraph;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import shiva.braingraph.BrainGraphDoc;
import shiva.braingraph.BrainLabel;
import shiva.braingraph.meta.MetaData;
import shiva.core.Main;
import shiva.io.DocFilter;
import shiva.io.DocManager;
import shiva.io.Document;
import shiva.io.OpenAction;
import shiva.plugins.filefilters.braingraph.bgx.XmlReader;
import shiva.plugins.filefilters.braingraph.gml.DPoint;
import shiva.plugins.filefilters.braingraph.gml.GmlReader;
import shiva.plugins.filefilters.braingraph.ilf.IntegratedLabelFileReader;
import shiva.plugins.filefilters.braingraph.lbl.BrainLabelReader;

/** Each label format through the plugins' filters, as start.xml registers them. */
public class BrainGraphFormatsTest
{
	@Rule public TemporaryFolder m_dir = new TemporaryFolder();
	/** Stands for the workspace: the document handed to the open action is the open graph. */
	private static Document s_opened;

	@BeforeClass public static void startPlugins()
	{
		// The document manager is shared with other tests and created only if none exists yet.
		if (Main.docManager == null)
			Main.docManager = new DocManager();
		BrainGraphFilter.start();
		XmlReader.start();
		IntegratedLabelFileReader.start();
		GmlReader.start();
		BrainLabelReader.start();
	}

	/** Opens through the BrainGraphDoc read filters, as the workspace's Open does. */
	private static BrainGraphDoc open(File file) throws IOException
	{
		Hashtable properties = new Hashtable();
		// Recording the document handed to the open action shows whether an open got that far.
		properties.put(DocManager.OPENACTION, new OpenAction() {
			public void fileOpened(DocManager manager, Document document, Map properties) { s_opened = document; }
		});
		return (BrainGraphDoc)Main.docManager.open(file, BrainGraphDoc.class, properties);
	}

	private static BrainGraphDoc graph()
	{
		BrainGraphDoc doc = new BrainGraphDoc();
		doc.add(1, Color.red, "CH", "Cerebrum");
		// A colour with every channel different checks that the components keep their order.
		doc.add(2, new Color(0, 128, 255), "CTX", "Cerebral cortex");
		// The ampersand has to be escaped by the XML formats.
		doc.add(3, Color.blue, "TH", "Thalamus & co");
		doc.setParent(2, 1);
		doc.setParent(3, 1);
		// A key with a space and a value with angle brackets test escaping in the metadata.
		doc.getMetaData().setProperty("my key", "a <b>");
		MetaData meta = new MetaData();
		meta.addProperty("reference", "r1");
		doc.getLabel(2).setMetaData(meta);
		return doc;
	}

	/** Saves through the write filter that takes the name, then opens the file. */
	private BrainGraphDoc roundTrip(String name) throws IOException
	{
		File file = new File(m_dir.getRoot(), name);
		DocFilter filter = Main.docManager.getFilter(file, BrainGraphDoc.class, false);
		assertTrue(Main.docManager.doSave(graph(), file, filter.getReaderWriter(file)));
		return open(file);
	}

	private static void assertLabels(BrainGraphDoc doc)
	{
		assertEquals(3, doc.size());
		assertEquals("Cerebral cortex", doc.getLabelDescription(2));
		assertEquals("TH", doc.getLabelTag(3));
		assertEquals("Thalamus & co", doc.getLabelDescription(3));
		assertEquals(new Color(0, 128, 255), doc.getLabelColor(2));
		assertEquals(Color.blue, doc.getLabelColor(3));
	}

	private static void assertHierarchy(BrainGraphDoc doc)
	{
		assertSame(doc.getLabel(1), doc.getLabel(2).getParent());
		assertSame(doc.getLabel(1), doc.getLabel(3).getParent());
		// a key with a space survives a save and a second one
		assertEquals(Arrays.asList("a <b>"), doc.getMetaData().getProperty("my key"));
	}

	@Test public void bgxRoundTrip() throws IOException
	{
		BrainGraphDoc doc = roundTrip("g.bgx");
		// The returned document is the one the open action received, and it opens clean.
		assertSame(doc, s_opened);
		assertFalse(doc.isDirty());
		assertLabels(doc);
		assertHierarchy(doc);
		File again = new File(m_dir.getRoot(), "again.bgx");
		// Saving the opened copy again must keep the hierarchy and metadata a second time.
		assertTrue(Main.docManager.doSave(doc, again, XmlReader.getReader()));
		assertHierarchy(open(again));
	}

	@Test public void ilfRoundTrip() throws IOException
	{
		BrainGraphDoc doc = roundTrip("g.ilf");
		assertLabels(doc);
		assertHierarchy(doc);
		// Label metadata survives in this format.
		assertEquals(Arrays.asList("r1"), doc.getLabel(2).getMetaData().getProperty("reference"));
	}

	@Test public void lblRoundTripAndSaveInPlace() throws IOException
	{
		BrainGraphDoc doc = roundTrip("g.lbl");
		assertLabels(doc);
		// An opened lbl file keeps its reader as writer, so save(doc) writes back to the same
		// file.
		assertSame(BrainLabelReader.getReader(), doc.getWriter());
		doc.setLabelTag(1, "CHX");
		assertTrue(Main.docManager.save(doc));
		assertEquals("CHX", open(doc.getFile()).getLabelTag(1));
	}

	/**
	 * A line without the colour column takes the default table; an empty description, as written
	 * for it, reads back; a last line without newline is kept.
	 */
	@Test public void lblOptionalColourEmptyDescriptionAndLastLine() throws IOException
	{
		// Label 1 is green from 0x00ff00; label 44 has no colour column and takes (63, 0, 0) from
		// the default table; the text ends after Gamma without a newline.
		File file = write("h.txt", "1\t0x00ff00\tA\tAlpha\n2\t0xff\tE\t\n44\tB\tBeta one\n50\tC\tGamma");
		BrainGraphDoc doc = open(file);
		assertEquals(4, doc.size());
		assertEquals("", doc.getLabelDescription(2));
		assertEquals(Color.green, doc.getLabelColor(1));
		assertEquals(new Color(63, 0, 0), doc.getLabelColor(44));
		assertEquals("Beta one", doc.getLabelDescription(44));
		assertEquals("Gamma", doc.getLabelDescription(50));
	}

	@Test public void gmlOpensWithHierarchyAndGraphics() throws IOException
	{
		// The edge from 1 to 2 makes CH the parent of node 2, whose label text becomes its
		// description; the graphics and LBG blocks supply position, image, shape, temperature and
		// label position.
		File file = write("g.gml", "graph [ directed 1\n"
			+ " node [ id 1 label \"CH\" graphics [ center [ x 10.0 y 20 z 0.0 ] width 30.0 height 20\n"
			+ "   Image [ Location \"img/ch.gif\" ] ] LBG [ shape \"oval\" Temperature 0.75 labelPosition \"in\" ] ]\n"
			+ " node [ id 2 label \"CTX\" ]\n edge [ source 1 target 2 ]\n]\n");
		BrainGraphDoc doc = open(file);
		BrainLabel ch = doc.getLabel(1);
		assertSame(ch, doc.getLabel(2).getParent());
		assertEquals("CTX", doc.getLabelDescription(2));
		assertEquals(20.0, ((DPoint)ch.getProperty("position")).y, 0);
		assertEquals("img/ch.gif", ch.getProperty("imageSrc"));
		// The shape is stored upper-cased and the temperature as a Double.
		assertEquals("OVAL", ch.getProperty("shape"));
		assertEquals(0.75, ch.getProperty("temperature"));
		assertEquals("in", ch.getProperty("label"));
	}

	/** A write error, as on a full disk, fails the save instead of reporting it saved. */
	@Test public void saveOnAFullDiskFails()
	{
		// On Linux, /dev/full opens but fails every write for lack of space, so both writers must
		// report the failure.
		File full = new File("/dev/full");
		assertFalse(Main.docManager.doSave(graph(), full, XmlReader.getReader()));
		assertFalse(Main.docManager.doSave(graph(), full, IntegratedLabelFileReader.getReader()));
	}

	/** A damaged file of each format gives the warning and never reaches the open graph. */
	@Test public void damagedFilesFail() throws IOException
	{
		// Each file is cut short or holds a bad value, such as the non-numeric index in the lbl
		// line.
		File[] files = {
			write("d.bgx", "<braingraph><label index=\"1\""),
			write("d.ilf", "<milf><structure><label id=\"x\"/></structure></milf>"),
			write("d.gml", "graph [ node [ id 1 label \"CH ]"),
			write("d.lbl", "one\t0xff\tA\tAlpha\n"),
		};
		for (int i = 0; i < files.length; i++)
		{
			s_opened = null;
			// the warning goes to the status bar and stderr, or to stdout without a main window
			PrintStream out = System.out, err = System.err;
			ByteArrayOutputStream log = new ByteArrayOutputStream();
			System.setOut(new PrintStream(log, true));
			// Both streams go into log, so the message is found on either.
			System.setErr(System.out);
			try
			{
				// A thrown IOException or RuntimeException counts as the expected failure; a
				// normal return fails the test.
				open(files[i]);
				fail(files[i] + " opened");
			}
			catch (IOException | RuntimeException expected) {}
			finally
			{
				System.setOut(out);
				System.setErr(err);
			}
			assertTrue(log.toString(), log.toString().contains(files[i] + " opening failed."));
			// The open action never ran for the damaged file.
			assertNull(s_opened);
		}
	}

	@Test public void allBrainGraphFilesDelegates() throws IOException
	{
		File file = write("x.gml", "graph [ node [ id 4 label \"Y\" ] ]");
		DocFilter all = BrainGraphFilter.getInstance();
		// The combined filter accepts a .gml name, rejects a .png one and hands out the GML reader
		// for the file.
		assertTrue(all.accept(file));
		assertFalse(all.accept(new File("x.png")));
		assertSame(GmlReader.getReader(), all.getReaderWriter(file));
		// Opening with the filter itself and no properties still reads the node.
		assertEquals("Y", ((BrainGraphDoc)Main.docManager.open(file, all, null)).getLabelTag(4));
	}

	private File write(String name, String text) throws IOException
	{
		File file = new File(m_dir.getRoot(), name);
		// getBytes uses the platform charset; all the texts here are ASCII.
		Files.write(file.toPath(), text.getBytes());
		return file;
	}
}
