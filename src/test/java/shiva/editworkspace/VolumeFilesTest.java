/*
 * Drives the edit workspace's open, save, save-as, close-all, recent-files and command-line jobs
 * on small Analyze volumes written into a temporary folder. Results are checked by reading the
 * files back or by inspecting the root composite's layers. Setup starts the workspace, readers and
 * open options once per class, and only where their commands, filters or options are still
 * missing, so it coexists with tests that started them earlier. Jobs that show a file dialog run
 * on another thread while the test finds and answers the dialog, and jobs that open on a thread of
 * their own are awaited by polling. After each test, leftover dialogs are disposed and every
 * volume is closed, so each test starts with an empty composite.
 */
package shiva.editworkspace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferUShort;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import shiva.core.Main;
import shiva.core.ShivaGUI;
import shiva.core.ToggleCommand;
import shiva.editworkspace.paint.PaintFixture;
import shiva.interfaces.OptionHandler;
import shiva.io.DocManager;
import shiva.io.Document;
import shiva.plugins.filefilters.analyze.AnalyzeReader;
import shiva.plugins.filefilters.keg.KegReader;
import shiva.sliceview.imagepipe.AlphaCompositeAction;
import shiva.tools.MaskPainter;
import shiva.tools.OpenOptions;
import shiva.tools.RGBSliceFilter;
import shiva.ui.JToolBarFactory;
import shiva.util.VolumeBufferUtils;
import shiva.volume.CompositeLayer;
import shiva.volume.CompositeSource;
import shiva.volume.VolumeBuffer;
import shiva.volume.VolumeInfo;
import shiva.workspace.WorkSpaceManager;

/**
 * The edit workspace's volume file jobs, run through its commands, open dialogs, open actions and
 * the Analyze and composite readers, on 8x8x4 volumes written by hand.
 */
public class VolumeFilesTest
{
	/**
	 * A fresh folder for each test, deleted afterwards, so file names such as data.hdr can be
	 * reused across tests.
	 */
	@Rule
	public TemporaryFolder m_dir = new TemporaryFolder();

	static {
		// before EditWorkSpace loads: its DocManager is made over this one
		if (Main.docManager == null)
			Main.docManager = new DocManager();
	}

	/**
	 * The shared composite that holds every opened volume as a layer; the layer counts and indices
	 * used in the tests refer to it.
	 */
	private static final CompositeSource ROOT = EditWorkSpace.rootComposite;
	/**
	 * Set only when this class created the main window, so disposeWindow never disposes a window
	 * made elsewhere.
	 */
	private static ShivaGUI s_gui;

	@BeforeClass
	public static void startWorkSpace()
	{
		// the command-line switches make the workspace current, which asks the main window
		if (Main.gui == null)
			Main.gui = s_gui = new ShivaGUI(Main.GUI_RC);
		PaintFixture.startEditWorkSpace();
		// Each start is guarded by a check for something it registers, so running this class after
		// other tests does not start a part twice.
		if (Main.getCommand("editWorkSpace/DocManager/open") == null)
			EditWorkSpace.start();
		if (Main.docManager.getFilterList(VolumeBuffer.class, true) == null)
			AnalyzeReader.start();
		if (Main.docManager.getFilterList(CompositeSource.class, true) == null)
			KegReader.start();
		// OpenOptions and RGBSliceFilter are started together, keyed on a single option that
		// OpenOptions registers.
		if (Main.getOption("openOptions/paintVolume") == null) {
			OpenOptions.start();
			RGBSliceFilter.start();
		}
	}

	@AfterClass
	public static void disposeWindow()
	{
		if (s_gui != null) {
			s_gui.dispose();
			Main.gui = s_gui = null;
		}
	}

	@After
	public void closeAll() throws Exception
	{
		// a dialog left open by a failed test would take the next test's answers
		SwingUtilities.invokeAndWait(new Runnable() {
			// Runs on the event thread and waits for it, so the disposals are finished before the
			// volumes are closed.
			public void run() {
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) w.dispose();
			}
		});
		run("Volume/closeAll");
		// Clears any file a composite test gave the root, so it cannot carry over into the next
		// test.
		ROOT.setFile(null);
	}

	/**
	 * Commands are looked up under the "editWorkSpace/" prefix and fired directly on the calling
	 * thread with a null event.
	 */
	private static void run(String command)
	{
		((java.awt.event.ActionListener)Main.getCommand("editWorkSpace/" + command)).actionPerformed(null);
	}

	private static Runnable command(final String command)
	{
		// Wraps a command so that open and PaintFixture.answer can run it while this thread
		// handles the dialog it shows.
		return new Runnable() { public void run() { VolumeFilesTest.run(command); } };
	}

	/** An Analyze file pair of 8x8x4 voxels of 0.5 x 1 x 2, voxel i holding i (8 bit) or 1000 + i (16 bit). */
	private File volumeFile(String name, boolean sixteenBit) throws Exception
	{
		// The fourth dimension has size 1 and step 1. The 8 x 8 x 4 = 256 voxels are filled in
		// index order, so 16-bit values run from 1000 to 1255.
		VolumeInfo info = new VolumeInfo();
		info.dimSize = new int[] { 8, 8, 4, 1 };
		info.stepSize = new double[] { 0.5, 1, 2, 1 };
		DataBuffer data = sixteenBit ? new DataBufferUShort(256) : new DataBufferByte(256);
		for (int i = 0; i < 256; i++)
			data.setElem(i, sixteenBit ? 1000 + i : i);
		// The .hdr file is what the reader and writer are given; the test keeps it as the handle
		// for the volume.
		File file = new File(m_dir.getRoot(), name + ".hdr");
		// The writer's save is expected to return true; the test fails here if writing does not
		// succeed.
		assertTrue(AnalyzeReader.getDocFilter().getReaderWriter(file).save(null, new VolumeBuffer(data, info, new Hashtable()), file, null));
		return file;
	}

	private File labelFile() throws Exception
	{
		File lbl = new File(m_dir.getRoot(), "labels.lbl");
		// A single tab-separated label line, enough for the label painter to report this file as
		// its label document.
		Files.write(lbl.toPath(), "1\t0xff0000\tCH\tCerebrum\n".getBytes());
		return lbl;
	}

	private static VolumeBuffer read(File file) throws Exception
	{
		return (VolumeBuffer)AnalyzeReader.getDocFilter().getReaderWriter(file).open(null, file, new Hashtable());
	}

	private static void waitFor(Callable<Boolean> done) throws Exception
	{
		// Polls every 50 ms, at most 600 times (about 30 seconds), then asserts once more so that
		// a timeout fails the test.
		for (int n = 0; n < 600 && !done.call(); n++)
			Thread.sleep(50);
		assertTrue(done.call());
	}

	private static Callable<Boolean> layers(final int count)
	{
		return new Callable<Boolean>() { public Boolean call() { return ROOT.size() == count; } };
	}

	/** Runs the action, picks the file in the open dialog it shows, with the origin button of that text, and opens it. */
	private static void open(Runnable action, final File file, final String origin) throws Exception
	{
		// The action runs on the event thread and is started from a new thread, leaving this
		// thread free to find the modal dialog it shows.
		PaintFixture.onEventThread(action).start();
		JFileChooser chooser = null;
		// Polls every 50 ms, up to 600 times, for a showing dialog that contains a file chooser.
		for (int n = 0; n < 600 && chooser == null; n++) {
			Thread.sleep(50);
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					chooser = (JFileChooser)PaintFixture.find(w, JFileChooser.class, null);
		}
		final JFileChooser fc = chooser;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Selects a filter that accepts the file so the chooser will offer it; if several
				// accept it, the last one in the list is kept.
				for (javax.swing.filechooser.FileFilter f : fc.getChoosableFileFilters())
					if (f.accept(file)) fc.setFileFilter(f);
				fc.setSelectedFile(file);
				((AbstractButton)PaintFixture.find(fc, AbstractButton.class, origin)).doClick();
				// Approving closes the dialog and lets the action go on to open the file.
				fc.approveSelection();
			}
		});
	}

	private static VolumeBuffer volume(int layer)
	{
		// Valid only for layers whose source is a VolumeBuffer.
		return (VolumeBuffer)ROOT.getLayer(layer).getSource();
	}

	@Test
	public void openDataVolumeWithTheOriginChosenInTheDialog() throws Exception
	{
		File file = volumeFile("data", false);
		open(command("DataVolume/open"), file, "Corner at origin");
		waitFor(layers(1));
		CompositeLayer layer = ROOT.getLayer(0);
		assertTrue(VolumeBufferUtils.isOverlayLayer(layer));
		// The "corner at origin" choice leaves all four origin components at zero.
		assertArrayEquals(new double[4], layer.getOrigin(), 0);
		// Element 77 holds 77, exactly as volumeFile wrote it, so the data was read unchanged.
		assertEquals(77, volume(0).getDataBuffer().getElem(77));
		assertEquals("data.hdr", volume(0).getName());
		assertNotNull(EditWorkSpace.getViewer());

		open(command("DataVolume/open"), volumeFile("data16", true), "Center at origin");
		waitFor(layers(2));
		// "Center at origin" shifts the volume by half its extent: 8 x 0.5 / 2 = 2, 8 x 1 / 2 = 4
		// and 4 x 2 / 2 = 4, giving -2, -4 and -4, with 0 for the fourth axis.
		assertArrayEquals(new double[] { -2, -4, -4, 0 }, ROOT.getLayer(1).getOrigin(), 0);
		assertEquals(DataBuffer.TYPE_USHORT, volume(1).getBufferType());
	}

	@Test
	public void openAnyFileFromDocManagerOpen() throws Exception
	{
		open(command("DocManager/open"), volumeFile("any", false), "Center at origin");
		waitFor(layers(1));
		assertTrue(VolumeBufferUtils.isOverlayLayer(ROOT.getLayer(0)));
	}

	@Test
	public void openByClassGivesNullWithoutAFilterAndAnyFilterForNoClass() throws Exception
	{
		File file = volumeFile("any", false);
		// No filter opens Document.class, and a text file has no VolumeBuffer filter, so both
		// opens return null. A null class lets any filter take the file, and that open completes
		// asynchronously.
		assertNull(EditWorkSpace.docManager.open(file, Document.class, null));
		assertNull(EditWorkSpace.docManager.open(m_dir.newFile("notes.txt"), VolumeBuffer.class, null));
		EditWorkSpace.docManager.open(file, (Class)null, null);
		waitFor(layers(1));
		assertEquals(file, volume(0).getFile());
	}

	@Test
	public void openAsRgbChannelWhileTheFilterIsOn() throws Exception
	{
		ToggleCommand rgb = (ToggleCommand)Main.getCommand("RGBSliceFilter/toggle");
		// Clicking a button made for the toggle runs its action, not just its selected state. The
		// finally block clicks again, so later opens make overlay layers.
		JToolBarFactory.createButton(rgb).doClick(0);
		try {
			assertTrue(rgb.isSelected());
			EditWorkSpace.docManager.open(volumeFile("red", false), false);
			assertTrue(VolumeBufferUtils.isChannelLayer(ROOT.getLayer(0)));
		} finally {
			JToolBarFactory.createButton(rgb).doClick(0);
		}
		// With the filter off again, the same layer 0 is expected to be an overlay layer.
		assertTrue(VolumeBufferUtils.isOverlayLayer(ROOT.getLayer(0)));
	}

	@Test
	public void saveDataVolumesAs() throws Exception
	{
		// Opens made with false as the second argument are read right after without waiting, so
		// they have finished by the time the call returns.
		EditWorkSpace.docManager.open(volumeFile("orig", true), false);
		File copy = new File(m_dir.getRoot(), "copy.hdr");
		PaintFixture.answer(command("DataVolume/saveAs"), copy);
		VolumeBuffer back = read(copy);
		// The copy's voxels, steps and dimensions match the opened volume, and the open volume now
		// refers to the copy's file.
		assertArrayEquals(((DataBufferUShort)volume(0).getDataBuffer()).getData(), ((DataBufferUShort)back.getDataBuffer()).getData());
		assertArrayEquals(new double[] { 0.5, 1, 2, 1 }, back.getStepSize(), 0);
		assertArrayEquals(new int[] { 8, 8, 4, 1 }, back.getDimSize());
		assertEquals(copy, volume(0).getFile());
	}

	@Test
	public void openSaveAndSaveAsAMaskVolume() throws Exception
	{
		File file = volumeFile("mask", false);
		PaintFixture.answer(command("MaskVolume/open"), file);
		assertTrue(VolumeBufferUtils.isMaskLayer(ROOT.getLayer(0)));
		VolumeBuffer mask = MaskPainter.getMaskVolume();
		// The mask layer's buffer is the very object MaskPainter paints into.
		assertSame(volume(0), mask);

		mask.getDataBuffer().setElem(5, 200);
		// The dirty flag is set by hand because the buffer was changed directly. The save must
		// write the change and then clear the flag.
		mask.setDirty(true);
		run("MaskVolume/save");
		assertEquals(200, read(file).getDataBuffer().getElem(5));
		assertFalse(mask.isDirty());

		File copy = new File(m_dir.getRoot(), "mask2.hdr");
		PaintFixture.answer(command("MaskVolume/saveAs"), copy);
		assertEquals(200, read(copy).getDataBuffer().getElem(5));
	}

	@Test
	public void openSaveAndSaveAsALabelVolume() throws Exception
	{
		File file = volumeFile("labels", true);
		PaintFixture.answer(command("Painter/openPaintVolume"), file);
		// Waits for both the layer and the painter, since the painter may take up the buffer after
		// the layer appears.
		waitFor(new Callable<Boolean>() { public Boolean call() {
			return ROOT.size() == 1 && EditWorkSpace.labelPainter.getPaintBuffer() == volume(0); } });
		VolumeBuffer paint = EditWorkSpace.labelPainter.getPaintBuffer();
		assertTrue(VolumeBufferUtils.isPaintLayer(ROOT.getLayer(0)));

		paint.getDataBuffer().setElem(9, 3);
		paint.setDirty(true);
		run("Painter/savePaintVolume");
		assertEquals(3, read(file).getDataBuffer().getElem(9));

		File copy = new File(m_dir.getRoot(), "labels2.hdr");
		PaintFixture.answer(command("Painter/saveAsPaintVolume"), copy);
		assertEquals(3, read(copy).getDataBuffer().getElem(9));
	}

	@Test
	public void closeAllVolumes() throws Exception
	{
		EditWorkSpace.docManager.open(volumeFile("a", false), false);
		EditWorkSpace.docManager.open(volumeFile("b", false), false);
		assertEquals(2, ROOT.size());
		run("Volume/closeAll");
		assertEquals(0, ROOT.size());
	}

	@Test
	public void saveAllWritesEveryChangedVolume() throws Exception
	{
		File a = volumeFile("a", false);
		File b = volumeFile("b", true);
		EditWorkSpace.docManager.open(a, false);
		EditWorkSpace.docManager.open(b, false);
		for (int i = 0; i < 2; i++) {
			volume(i).getDataBuffer().setElem(0, 42);
			volume(i).setDirty(true);
		}
		run("Volume/saveAll");
		assertEquals(42, read(a).getDataBuffer().getElem(0));
		assertEquals(42, read(b).getDataBuffer().getElem(0));
	}

	@Test
	public void openSaveAndSaveAsAComposite() throws Exception
	{
		File data = volumeFile("data", false);
		File labels = volumeFile("labels", false);
		File mask = volumeFile("mask", false);
		File lbl = labelFile();
		// Opens the labels first, then data as an overlay, the labels volume as paint with alpha
		// 0.5 and the mask, giving layers 0, 1 and 2 in that order.
		EditWorkSpace.docManager.open(lbl, false);
		EditWorkSpace.docManager.open(data, false);
		Hashtable p = new Hashtable();
		p.put(DocManager.OPENACTION, EditWorkSpace.docManager.getProperty("OpenVolumeAction.openLabel"));
		p.put("AdjustAlpha", new Float(0.5f));
		EditWorkSpace.docManager.open(labels, VolumeBuffer.class, p);
		p = new Hashtable();
		p.put(DocManager.OPENACTION, EditWorkSpace.docManager.getProperty("OpenVolumeAction.openMask"));
		EditWorkSpace.docManager.open(mask, VolumeBuffer.class, p);

		File keg = new File(m_dir.getRoot(), "brain.keg");
		PaintFixture.answer(command("KegReader/saveAsComposite"), keg);
		// The saved composite names each layer by its bare file name, as the labels.hdr check
		// shows.
		assertTrue(new String(Files.readAllBytes(keg.toPath())).contains("file=\"labels.hdr\""));

		// Closing everything and clearing the root's file ensures the reopen below has to set both
		// anew.
		run("Volume/closeAll");
		ROOT.setFile(null);
		PaintFixture.answer(command("KegReader/openComposite"), keg);
		waitFor(layers(3));
		// the command opens on a thread of its own, which sets the composite's file after its layers
		waitFor(new Callable<Boolean>() { public Boolean call() { return ROOT.getFile() != null; } });
		assertTrue(VolumeBufferUtils.isOverlayLayer(ROOT.getLayer(0)));
		assertEquals(data, volume(0).getFile());
		assertTrue(VolumeBufferUtils.isPaintLayer(ROOT.getLayer(1)));
		assertEquals(labels, volume(1).getFile());
		// The alpha given when the paint layer was opened survives the save and the reopen.
		assertEquals(0.5f, ((AlphaCompositeAction)ROOT.getLayer(1).getCompositeAction()).getAlpha(), 0);
		assertSame(volume(1), EditWorkSpace.labelPainter.getPaintBuffer());
		assertTrue(VolumeBufferUtils.isMaskLayer(ROOT.getLayer(2)));
		assertSame(volume(2), MaskPainter.getMaskVolume());
		assertEquals(keg, ROOT.getFile());
		assertEquals(lbl, EditWorkSpace.labelPainter.getLabelDoc().getFile());

		// Saving in place after removing the mask layer rewrites the same file without it.
		ROOT.removeLayer(ROOT.getLayer(2));
		run("KegReader/saveComposite");
		assertFalse(new String(Files.readAllBytes(keg.toPath())).contains("mask.hdr"));
	}

	@Test
	public void reopenFromTheRecentFilesMenu() throws Exception
	{
		File file = volumeFile("recent", false);
		EditWorkSpace.docManager.open(file, false);
		run("Volume/closeAll");
		// The closed volume stays in the recent menu as its absolute path at item 0, and clicking
		// that item reopens it.
		JMenuItem item = EditWorkSpace.recentMenu.getItem(0);
		assertEquals(file.getAbsolutePath(), item.getText());
		item.doClick(0);
		waitFor(layers(1));
		assertEquals(file, volume(0).getFile());
	}

	@Test
	public void commandLineSwitchesAndFilesOpenTheirVolumes() throws Exception
	{
		((OptionHandler)Main.getOption("openOptions/paintVolume")).handleOption(true, volumeFile("paint", false).getPath());
		((OptionHandler)Main.getOption("openOptions/maskVolume")).handleOption(true, volumeFile("mask", false).getPath());
		// A bare file argument goes to the default handler, which opens it as data. The volumes
		// were opened as paint, mask and data, yet they are expected as overlay, paint and mask at
		// layers 0 to 2.
		Main.defaultOptionHandler.handleOption(true, volumeFile("data", false).getPath());
		waitFor(layers(3));
		assertTrue(VolumeBufferUtils.isOverlayLayer(ROOT.getLayer(0)));
		assertTrue(VolumeBufferUtils.isPaintLayer(ROOT.getLayer(1)));
		assertTrue(VolumeBufferUtils.isMaskLayer(ROOT.getLayer(2)));

		File lbl = labelFile();
		((OptionHandler)Main.getOption("openOptions/paintLabel")).handleOption(true, lbl.getPath());
		assertEquals(lbl, EditWorkSpace.labelPainter.getLabelDoc().getFile());
	}

	@Test
	public void aCompositeOnTheCommandLineOpensInTheEditWorkSpace() throws Exception
	{
		// The composite names data.hdr, labels.hdr and labels.lbl by bare name, and those files
		// sit beside it in the temporary folder.
		volumeFile("data", false);
		volumeFile("labels", false);
		File lbl = labelFile();
		File keg = new File(m_dir.getRoot(), "brain.keg");
		Files.write(keg.toPath(), ("<keg label=\"labels.lbl\"><layer file=\"data.hdr\" type=\"OverlayLayer\"/>"
				+ "<layer file=\"labels.hdr\" type=\"PaintLayer\"/></keg>").getBytes());
		Main.defaultOptionHandler.handleOption(true, keg.getPath());
		waitFor(layers(2));
		// Opening a composite from the command line must also make the edit workspace current.
		assertSame(EditWorkSpace.getInstance(), WorkSpaceManager.getCurrentWorkSpace());
		assertEquals(keg, ROOT.getFile());
		assertEquals(lbl, EditWorkSpace.labelPainter.getLabelDoc().getFile());
	}

	@Test
	public void aMissingFileOnTheCommandLinePrintsItsError()
	{
		// Error output is captured for the check below and restored in the finally block even if
		// the handler throws.
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			((OptionHandler)Main.getOption("openOptions/maskVolume")).handleOption(true, "no/such.hdr");
		} finally {
			System.setErr(err);
		}
		// A missing file only prints its error and opens no layer.
		assertTrue(out.toString().contains("Error!  File not found: no/such.hdr"));
		assertEquals(0, ROOT.size());
	}
}
