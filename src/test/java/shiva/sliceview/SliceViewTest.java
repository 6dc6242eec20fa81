/*
 * Renders the edit workspace's SliceView into BufferedImages and checks single pixels. Before each
 * test the setup closes all volumes, selects view mode, and sets the crosshair and drag-update
 * toggles on. It then opens the test volume as an overlay, sizes the view to 40x40, selects the xy
 * plane, resets zoom and centres at the origin; after each test all volumes are closed. Tests
 * drive the view through toggle commands, workspace commands and dispatched mouse events, then
 * read the view centre, the status bar text and pixel colours.
 */
package shiva.sliceview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import shiva.core.Main;
import shiva.core.ToggleCommand;
import shiva.editworkspace.EditWorkSpace;
import shiva.editworkspace.commands.CommandCloseAllVolumes;
import shiva.editworkspace.commands.CommandSetHighResolution;
import shiva.editworkspace.commands.CommandZoomIn;
import shiva.editworkspace.commands.CommandZoomOut;
import shiva.editworkspace.commands.CommandZoomReset;
import shiva.editworkspace.openaction.OpenVolumeAction;
import shiva.editworkspace.paint.PaintFixture;
import shiva.event.ShivaPaintCursorEvent;
import shiva.io.Document;
import shiva.sliceview.colormaps.ColorMap;
import shiva.ui.JToolBarFactory;
import shiva.util.VolumeBufferUtils;
import shiva.volume.DownloadStatus;
import shiva.volume.DrawSource;
import shiva.volume.DrawSourceDownloader;
import shiva.volume.VirtualDrawSource;
import shiva.volume.VolumeBuffer;
import shiva.volume.VolumeInfo;

/**
 * The edit workspace's slice view, rendered into images. The volume is 4 voxels a side at -2..2
 * on every axis, 255 where x >= 0 and z >= 0, else 0; the 40-pixel view shows it at 10 pixels a
 * voxel, so pixel p is centred on world -2 + (p + 0.5) / 10.
 */
public class SliceViewTest
{
	/**
	 * 40 pixels over the 4-unit volume gives 10 pixels per voxel.
	 */
	private static final int SIZE = 40;
	/**
	 * The crosshair colour expected in rendered pixels.
	 */
	private static final int RED = Color.red.getRGB();

	private SliceView m_view;

	@BeforeClass
	public static void startWorkSpace()
	{
		PaintFixture.startEditWorkSpace();
	}

	@Before
	public void openVolume() throws Exception
	{
		closeVolumes();
		// View mode is needed because the mouse tests expect presses and drags to move the centre.
		EditWorkSpace.editModeManager.setMode(EditWorkSpace.editModeManager.getViewMode());
		showCross(true);
		ToggleCommand dragUpdate = (ToggleCommand) Main.getCommand("editWorkSpace/View/dragUpdate");
		// Turning the toggle off and then on makes it change state both ways, so the view ends
		// with drag update on whatever the toggle held before.
		dragUpdate.setSelected(false);
		dragUpdate.setSelected(true);
		byte[] data = new byte[64];
		// Index i is x + 4y + 16z. i % 4 >= 2 picks voxels x 2..3 (world 0..2), and i / 16 >= 2
		// picks z 2..3, so 255 fills x >= 0 and z >= 0.
		for (int i = 0; i < 64; i++)
			if (i % 4 >= 2 && i / 16 >= 2) data[i] = (byte) 255;
		VolumeInfo info = new VolumeInfo();
		info.dimSize = new int[] { 4, 4, 4, 1 };
		info.stepSize = new double[] { 1, 1, 1, 1 };
		info.startPos = new double[] { -2, -2, -2, 0 };
		VolumeBuffer vb = new VolumeBuffer(new DataBufferByte(data, 64), info, new Hashtable());
		// Opened through the overlay open action, as a loaded file would be, with the workspace's
		// doc manager.
		OpenVolumeAction.openOverlayVolumeAction.fileOpened(EditWorkSpace.docManager, vb, new HashMap());

		m_view = (SliceView) EditWorkSpace.getViewer();
		m_view.setSize(SIZE, SIZE);
		// Clicks a button made from the toggle, so the plane is chosen the way the toolbar chooses
		// it.
		click("editWorkSpace/ViewDim/xy");
		m_view.zoomReset();
		// Centre (0, 0, 0) puts the xy slice at z = 0, the first depth of the bright half.
		EditWorkSpace.rootComposite.fireCenterChanged(new double[4]);
	}

	@After
	public void closeVolumes()
	{
		new CommandCloseAllVolumes().actionPerformed(null);
	}

	private static void click(String command)
	{
		// doClick(0) presses the button with no hold time.
		JToolBarFactory.createButton((ToggleCommand) Main.getCommand(command)).doClick(0);
	}

	private BufferedImage render()
	{
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		m_view.paint(g);
		g.dispose();
		return image;
	}

	private static boolean bright(BufferedImage image, int x, int y)
	{
		// Only the blue byte is read. The volume's grey levels pass or fail at 128, while red
		// crosshair pixels have blue 0 and never count as bright.
		return (image.getRGB(x, y) & 0xff) > 128;
	}

	private void mouse(int id, int modifiers, int x, int y)
	{
		// Moved events carry no button; every other id carries button 1.
		m_view.dispatchEvent(new MouseEvent(m_view, id, 0, modifiers, x, y, 1, false,
			id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
	}

	@Test
	public void viewShowsSliceOfVolumeLayerWithCross()
	{
		BufferedImage image = render();
		// Pixel 5 is world x -1.45 (dark) and pixel 30 is x 1.05 (bright); the xy slice at z = 0
		// does not vary with y.
		assertFalse(bright(image, 5, 5));
		assertTrue(bright(image, 30, 5));
		assertTrue(bright(image, 30, 35));
		// The crosshair through the origin shows on column 20 and on row 20.
		assertEquals(RED, image.getRGB(20, 5));
		assertEquals(RED, image.getRGB(5, 20));
	}

	/**
	 * xz (y is the depth): bright bottom right; yz (x is the depth, through x = 0): bright bottom.
	 */
	@Test
	public void planeTogglesChangeTheSlice()
	{
		click("editWorkSpace/ViewDim/xz");
		BufferedImage image = render();
		assertTrue(bright(image, 30, 30));
		assertFalse(bright(image, 30, 5));
		assertFalse(bright(image, 5, 30));
		// Choosing xz deselects xy, so the plane toggles act as a radio group.
		assertFalse(((ToggleCommand) Main.getCommand("editWorkSpace/ViewDim/xy")).isSelected());

		click("editWorkSpace/ViewDim/yz");
		image = render();
		assertTrue(bright(image, 5, 30));
		assertFalse(bright(image, 5, 5));
		// yz makes x the depth axis, and its index is 0.
		assertEquals(0, ViewDim.getDim());
	}

	/**
	 * A press moves the centre to the world position of the pixel, a drag takes it along, a plain
	 * move does not; the status bar shows the position under the mouse; the wheel steps the depth
	 * by a voxel (the xy slice at z = -1 is dark).
	 */
	@Test
	public void viewModeClickAndDragMoveCentreAndStatusBarFollows()
	{
		JLabel position = (JLabel) ((Container) EditWorkSpace.getInstance().getStatusBar()).getComponent(1);
		// Pixel (30, 10) is world x -2 + 30.5/10 = 1.05 and y -2 + 10.5/10 = -0.95; the press
		// moves the centre there and z stays 0.
		mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1_DOWN_MASK, 30, 10);
		double[] center = m_view.getViewCenter();
		assertEquals(1.05, center[0], 1e-9);
		assertEquals(-0.95, center[1], 1e-9);
		assertEquals(String.format("x %.2f  y %.2f  z %.2f ", 1.05, -0.95, 0.0), position.getText());

		// Dragging to pixel 5 moves the centre to x -1.45, so the vertical crosshair moves to
		// column 5.
		mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1_DOWN_MASK, 5, 10);
		assertEquals(-1.45, m_view.getViewCenter()[0], 1e-9);
		assertEquals(RED, render().getRGB(5, 30));
		// A plain move to (35, 35) updates the status bar to 1.55, 1.55 but leaves the centre
		// where it was.
		mouse(MouseEvent.MOUSE_MOVED, 0, 35, 35);
		assertEquals(-1.45, m_view.getViewCenter()[0], 1e-9);
		assertEquals(String.format("x %.2f  y %.2f  z %.2f ", 1.55, 1.55, 0.0), position.getText());

		// The last two arguments are a scroll amount of 1 and a wheel rotation of -1. The depth
		// steps one voxel, to z = -1, which lies in the dark half, so pixel (30, 5) turns dark.
		m_view.dispatchEvent(new MouseWheelEvent(m_view, MouseEvent.MOUSE_WHEEL, 0, 0,
			5, 5, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
		assertEquals(-1, m_view.getViewCenter()[2], 1e-9);
		assertFalse(bright(render(), 30, 5));
	}

	@Test
	public void dragUpdateOffMovesCentreOnRelease()
	{
		((ToggleCommand) Main.getCommand("editWorkSpace/View/dragUpdate")).setSelected(false);
		mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1_DOWN_MASK, 30, 10);
		mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1_DOWN_MASK, 5, 10);
		// With drag update off, the drag leaves the centre and the crosshair at column 30 until
		// the release.
		assertEquals(1.05, m_view.getViewCenter()[0], 1e-9);
		assertEquals(RED, render().getRGB(30, 30));
		mouse(MouseEvent.MOUSE_RELEASED, 0, 5, 10);
		assertEquals(-1.45, m_view.getViewCenter()[0], 1e-9);
	}

	/**
	 * Zoom keeps the centre (1, 1) on its pixel: in, pixel 15 shows x = 0.275 (bright) and pixel
	 * 0 x = -0.475; out, pixel 37 shows x = 2.5, outside the volume.
	 */
	@Test
	public void zoomCommandsScaleAboutCentre()
	{
		// At the reset zoom, centre x 1 falls on the edge at pixel 30, and pixel 15 shows x -0.45,
		// which is dark.
		EditWorkSpace.rootComposite.fireCenterChanged(new double[] { 1, 1, 0, 0 });
		assertFalse(bright(render(), 15, 5));
		// Zooming in doubles the scale to 20 pixels per unit: pixel 15 shows 1 + (15.5 - 30)/20 =
		// 0.275.
		new CommandZoomIn().actionPerformed(null);
		BufferedImage image = render();
		assertTrue(bright(image, 15, 5));
		assertFalse(bright(image, 0, 5));
		// The crosshair stays on column 30 at every zoom, since zoom keeps the centre's pixel.
		assertEquals(RED, image.getRGB(30, 5));
		new CommandZoomReset().actionPerformed(null);
		// At the reset zoom, pixel 37 shows 1.75, inside the bright half.
		assertTrue(bright(render(), 37, 5));
		new CommandZoomOut().actionPerformed(null);
		image = render();
		// Zooming out from reset gives 5 pixels per unit, so pixel 37 shows 1 + 7.5/5 = 2.5, past
		// the volume.
		assertFalse(bright(image, 37, 5));
		assertEquals(RED, image.getRGB(30, 5));
	}

	@Test
	public void showCrossToggleHidesCross()
	{
		((ToggleCommand) Main.getCommand("editWorkSpace/View/showCross")).setSelected(false);
		assertFalse(RED == render().getRGB(20, 5));
		showCross(true);
		assertEquals(RED, render().getRGB(20, 5));
	}

	/**
	 * A paint cursor of 2 world units is a 20-pixel circle around the mouse, gone with a null size.
	 */
	@Test
	public void paintCursorFollowsMouse()
	{
		// Size 2 at 10 pixels per unit makes a 20-pixel circle, radius 10, so around the mouse at
		// (12, 12) its left edge falls on column 2.
		EditWorkSpace.rootComposite.fireShivaEvent(new ShivaPaintCursorEvent(this, new double[] { 2, 2, 2 }));
		mouse(MouseEvent.MOUSE_MOVED, 0, 12, 12);
		assertEquals(Color.yellow.getRGB(), render().getRGB(2, 12));
		EditWorkSpace.rootComposite.fireShivaEvent(new ShivaPaintCursorEvent(this, null));
		assertFalse(Color.yellow.getRGB() == render().getRGB(2, 12));
	}

	/**
	 * A draw source alone makes every axis dynamic (300 samples): at low resolution its image is
	 * 300 pixels wide and stretched over the 600-pixel view, so its 1-pixel line shows 2 pixels
	 * wide; at high resolution it is drawn at screen size.
	 */
	@Test
	public void highResolutionDrawsDynamicLayersAtScreenSize()
	{
		// Closing the standard volume leaves the line source as the only layer.
		closeVolumes();
		OpenVolumeAction.registerLayer(VolumeBufferUtils.createOverlayLayer(new LineSource(), 1), true);
		// 600 pixels over 4 units gives 150 pixels per unit.
		m_view.setSize(600, 600);
		showCross(false);
		CommandSetHighResolution highResolution = new CommandSetHighResolution();
		assertEquals(2, lineWidth());
		highResolution.setSelected(true);
		assertEquals(1, lineWidth());
		highResolution.setSelected(false);
		assertEquals(2, lineWidth());
	}

	@Test
	public void aVirtualDrawSourceDownloadsForThreeEntryCorners() throws Exception
	{
		final CountDownLatch downloaded = new CountDownLatch(1);
		// The stub's drawSlice always reports that a download is needed, so getSlice has to call
		// downloadData, and the latch counts that call.
		VirtualDrawSource src = new VirtualDrawSource(new HashMap(), new DrawSourceDownloader() {
			public double[] getRealSize() { return new double[] { 4, 4, 4, 1 }; }
			public double[] getOrigin() { return new double[4]; }
			public boolean downloadData(VirtualDrawSource s, double[] tl, double[] br, int d1, int d2, int w, int h) {
				downloaded.countDown();
				return true;
			}
			public String getName() { return "remote"; }
			public String getDescription() { return null; }
			public Object drawSlice(Graphics g, VirtualDrawSource s, double[] tl, double[] br, int d1, int d2, int w, int h) {
				return DownloadStatus.STATUS_NEED_DOWNLOAD;
			}
		});
		// Each corner has only three entries; the latch wait lets the download run on any thread,
		// within 10 seconds.
		src.getSlice(null, null, new double[] { 0, 0, 1 }, new double[] { 4, 4, 1 }, 0, 1, SIZE, SIZE);
		assertTrue(downloaded.await(10, TimeUnit.SECONDS));
	}

	private static void showCross(boolean b)
	{
		ToggleCommand showCross = (ToggleCommand) Main.getCommand("editWorkSpace/View/showCross");
		// Set to the opposite value first, so the final setSelected(b) is always a real change.
		showCross.setSelected(!b);
		showCross.setSelected(b);
	}

	private int lineWidth()
	{
		BufferedImage image = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		m_view.paint(g);
		g.dispose();
		int width = 0;
		// Counts bright pixels in the first 10 columns of row 300, where the source's left-edge
		// line falls.
		for (int x = 0; x < 10; x++) if (bright(image, x, 300)) width++;
		return width;
	}

	/**
	 * Draws a white line one pixel wide at the left edge of the image it is given.
	 */
	private static class LineSource extends Document implements DrawSource
	{
		LineSource() { super(new Hashtable()); }
		public void getSlice(Graphics2D g, ColorMap colorMap, double[] topleft, double[] bottomright,
							 int d1, int d2, int screenWidth, int screenHeight) {
			g.setColor(Color.white);
			// A column one pixel wide at x 0, the full height of whatever image it is drawn into.
			g.fillRect(0, 0, 1, screenHeight);
		}
		public int[] getDimSize() { return null; }
		public double[] getStepSize() { return null; }
		/**
		 * The origin and size match the test volume, -2..2 on the three space axes.
		 */
		public double[] getOrigin() { return new double[] { -2, -2, -2, 0 }; }
		public double[] getRealSize() { return new double[] { 4, 4, 4, 1 }; }
		public boolean[] getFlip() { return new boolean[3]; }
		public String getName() { return "line"; }
		public void setName(String name) {}
		public String getDescription() { return null; }
		public void addPropertyChangeListener(PropertyChangeListener l) {}
		public void removePropertyChangeListener(PropertyChangeListener l) {}
	}
}
