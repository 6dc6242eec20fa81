/*
 * Runs three command-line tools on small files written to a temporary folder: a label-file dumper,
 * a GML to .bgx converter and an in-place .bgx sorter. Each test checks either what the tool
 * prints to standard output or what the .bgx reader makes of the file the tool wrote. write and
 * readBgx are the shared input and read-back steps.
 */
package shiva.plugins.filefilters.braingraph;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import shiva.braingraph.BrainGraphDoc;
import shiva.plugins.filefilters.braingraph.bgx.XmlReader;
import shiva.plugins.filefilters.braingraph.bgx.XmlSorter;
import shiva.plugins.filefilters.braingraph.gml.GmlToXmlConverter;
import shiva.plugins.filefilters.braingraph.lbl.BrainLabelReader;

/** The command-line tools on files made by hand. */
public class BrainGraphToolsTest
{
	@Rule public TemporaryFolder m_dir = new TemporaryFolder();

	private File write(String name, String text) throws IOException
	{
		File file = new File(m_dir.getRoot(), name);
		// getBytes uses the platform charset, which is enough here because every test text is
		// plain ASCII.
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	private static BrainGraphDoc readBgx(File file) throws IOException
	{
		return (BrainGraphDoc)XmlReader.getReader().open(null, file, new Hashtable());
	}

	@Test public void brainLabelReaderDumps() throws Exception
	{
		File file = write("a.lbl", "1\t0xff0000\tCH\tCerebrum\n2\tCTX\tCortex\n");
		// System.out is swapped for a buffer so the tool's printing can be compared, and the
		// finally block restores it so later tests print normally even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		System.setOut(new PrintStream(dump, true));
		try
		{
			BrainLabelReader.main(new String[] { file.getPath() });
		}
		finally
		{
			System.setOut(out);
		}
		// Dropping carriage returns makes the comparison independent of the platform line
		// separator. The first input line has four fields and the second has three, yet each
		// dumped line has three: the hex field of the first line does not appear in the output.
		assertEquals("zz1zz\tzzCHzz\tzzCerebrum\nzz2zz\tzzCTXzz\tzzCortex\n", dump.toString().replace("\r", ""));
	}

	@Test public void gmlToXmlConverterUsesTheLabelTable() throws Exception
	{
		File gml = write("g.gml", "graph [ node [ id 1 label \"CH\" ] node [ id 2 label \"CTX\" ] edge [ source 1 target 2 ] ]");
		File bgx = new File(m_dir.getRoot(), "g.bgx");
		// The third argument is a label table. Nodes are matched to it by label, so CH and CTX
		// take the table's ids 11 and 12 in place of the GML ids 1 and 2.
		GmlToXmlConverter.main(new String[] { gml.getPath(), bgx.getPath(),
			write("t.lbl", "11\t0xff\tCH\tCerebrum\n12\t0xff00\tCTX\tCortex\n").getPath() });
		BrainGraphDoc doc = readBgx(bgx);
		assertEquals("Cortex", doc.getLabelDescription(12));
		// the edge takes the table's ids, as the nodes do
		assertSame(doc.getLabel(11), doc.getLabel(12).getParent());
		// without a table the shipped default table is used
		GmlToXmlConverter.main(new String[] { gml.getPath(), bgx.getPath() });
		// With no table, GML id 2 keeps its id and takes the description the default table gives
		// it.
		assertEquals("Cerebral cortex", readBgx(bgx).getLabelDescription(2));
		// a write error, as on a full disk, is not passed over
		try
		{
			// On Linux every write to /dev/full fails for lack of space, so main must let that
			// IOException out rather than finish quietly.
			GmlToXmlConverter.main(new String[] { gml.getPath(), "/dev/full" });
			fail("written to a full disk");
		}
		catch (IOException expected) {}
	}

	@Test public void xmlSorterSortsInPlace() throws Exception
	{
		File file = write("s.bgx", "<braingraph atlas=\"A &amp; B\">\n"
			+ "<meta><creator>me</creator></meta>\n<edge head=\"5\" tail=\"2\"/><label index=\"5\" abbreviation=\"B\" name=\"b &amp; c\" color=\"#ff\"/>\n"
			+ "<edge head=\"1\" tail=\"5\"/><label index=\"1\" abbreviation=\"A\" name=\"a\"/>"
			+ "<label index=\"2\" abbreviation=\"C\" name=\"c\"/></braingraph>");
		XmlSorter.main(new String[] { file.getPath() });
		String text = new String(Files.readAllBytes(file.toPath()));
		// The (?s) flag lets the dot match newlines. The pattern requires the root attributes to
		// be kept, meta to come first, labels to be in index order 1, 2, 5 and edges in head order
		// 1, 5.
		assertTrue(text, text.matches("(?s)<braingraph atlas=\"A &amp; B\">\\s*<meta>.*index=\"1\".*index=\"2\".*index=\"5\""
			+ ".*head=\"1\".*head=\"5\".*</braingraph>"));
		BrainGraphDoc doc = readBgx(file);
		// The &amp; entity written by the sorter is read back as a plain ampersand.
		assertEquals("b & c", doc.getLabelDescription(5));
		// The edge with head 5 and tail 2 makes label 5 the parent of label 2, so the sorter kept
		// the edges intact.
		assertSame(doc.getLabel(5), doc.getLabel(2).getParent());
		assertEquals("me", doc.getMetaData().getProperty("creator").getFirst());
	}
}
