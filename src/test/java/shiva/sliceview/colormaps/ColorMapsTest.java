/*
 * Checks colour maps and layer compositing on very small images. rgb reads one entry of a map's
 * IndexColorModel, volume builds a 2x1x1 byte volume at the origin, and render draws the xy slice
 * of a CompositeSource at z = 0.5 into a 2x1 image. The tests cover plain and channel ramps with
 * scaled windows, paint colours that are read live, histogram min and max, adding channel layers,
 * alpha overlays and masks, the background, corners given in reverse, and flipped layers.
 */
package shiva.sliceview.colormaps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.util.Hashtable;

import org.junit.Test;

import shiva.sliceview.imagepipe.AlphaCompositeAction;
import shiva.sliceview.imagepipe.BrightnessContrastImageOp;
import shiva.sliceview.imagepipe.ChannelCompositeAction;
import shiva.sliceview.imagepipe.MaskCompositeAction;
import shiva.util.ColorMapUtils;
import shiva.util.VolumeBufferUtils;
import shiva.volume.CompositeLayer;
import shiva.volume.CompositeSource;
import shiva.volume.VolumeBuffer;
import shiva.volume.VolumeInfo;

/**
 * The colour map and composite rules the slice rendering rests on, checked on slices the
 * program's CompositeSource renders from 2x1x1 volumes.
 */
public class ColorMapsTest
{
	private static int rgb(ColorMap map, int dataType, int value)
	{
		// Alpha is masked off, so only the 24-bit colour is compared.
		return ((IndexColorModel)map.getColorModel(dataType)).getRGB(value) & 0xffffff;
	}

	private static VolumeBuffer volume(byte a, byte b)
	{
		VolumeInfo info = new VolumeInfo();
		info.dimSize = new int[] { 2, 1, 1, 1 };
		info.stepSize = new double[] { 1, 1, 1, 1 };
		// At origin zero, voxel 0 spans x 0..1 and voxel 1 spans x 1..2, and each becomes one
		// pixel in render.
		info.startPos = new double[4];
		return new VolumeBuffer(new DataBufferByte(new byte[] { a, b }, 2), info, new Hashtable());
	}

	/** The two pixels of the xy slice of the composite. */
	private static int[] render(CompositeSource src)
	{
		BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		// The corners cover the whole volume at the middle of its single z voxel, with axes 0 and
		// 1 drawn as screen x and y.
		src.drawSlice(image.createGraphics(), new double[] { 0, 0, 0.5, 0 }, new double[] { 2, 1, 0.5, 0 }, 0, 1, 0, 0, 2, 1, null, false);
		return new int[] { image.getRGB(0, 0) & 0xffffff, image.getRGB(1, 0) & 0xffffff };
	}

	@Test
	public void plainRampFollowsTheScaledWindow()
	{
		ColorMap plain = PlainColorMap.getInstance();
		// Data type 0 maps 128 to grey 0x80; type 1 has 65536 entries, and 65535 is white.
		assertEquals(0x808080, rgb(plain, 0, 128));
		assertEquals(0xffffff, rgb(plain, 1, 65535));
		assertEquals(65536, ((IndexColorModel)plain.getColorModel(1)).getMapSize());

		ScalableColorMap scaled = ((ScalableColorMap)plain).getScaledInstance(0, 100, 200);
		// The window 100..200 on type 0 gives: 100 black, 150 at (50 * 255 / 100) = 127.5, stored
		// as 0x7f, and 200 white.
		assertEquals(0, rgb(scaled, 0, 100));
		assertEquals(0x7f7f7f, rgb(scaled, 0, 150));
		assertEquals(0xffffff, rgb(scaled, 0, 200));
		assertArrayEquals(new int[] { 100, 200 }, scaled.getScaledRange(0));
		// The range is reported only for the scaled type; an unscaled map reports none.
		assertNull(scaled.getScaledRange(1));
		assertNull(((ScalableColorMap)plain).getScaledRange(0));
		// a constant volume (min == max) gives a step, not a division by zero
		assertEquals(0xffffff, rgb(((ScalableColorMap)plain).getScaledInstance(0, 7, 7), 0, 7));
	}

	@Test
	public void channelMapsUseOneChannelAndKeepTheirClassWhenScaled()
	{
		assertEquals(0x800000, rgb(RedColorMap.getInstance(), 0, 128));
		assertEquals(0x008000, rgb(GreenColorMap.getInstance(), 0, 128));
		assertEquals(0x000080, rgb(BlueColorMap.getInstance(), 0, 128));
		// A scaled green map keeps its class, so ColorMapUtils still gives it the GREEN id.
		ColorMap scaled = ((ScalableColorMap)GreenColorMap.getInstance()).getScaledInstance(0, 0, 10);
		assertSame(GreenColorMap.class, scaled.getClass());
		assertEquals(ColorMapUtils.GREEN, ColorMapUtils.getColorMapID(scaled));
	}

	@Test
	public void paintColorsAreReadLiveAndUnlabelledIsTransparent()
	{
		int[] colors = new int[65536];
		PaintColorMap map = new PaintColorMap(colors);
		// Changing the array after the map is built changes its output for both data types, so the
		// map reads the array live.
		colors[3] = 0x00ff00;
		assertEquals(0x00ff00, rgb(map, 0, 3));
		colors[3] = 0x0000ff;
		assertEquals(0x0000ff, rgb(map, 1, 3));

		BufferedImage slice = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		slice.setRGB(1, 0, 0x0000ff);
		// Black pixels, label 0, become fully transparent; blue pixels come out opaque blue.
		BufferedImage out = map.getImageOp(0).filter(slice);
		assertEquals(0, out.getRGB(0, 0) >>> 24);
		assertEquals(0xff0000ff, out.getRGB(1, 0));
	}

	@Test
	public void minMaxComesFromTheHistogram()
	{
		// Min and max are 20 and 200 whichever voxel holds each; an int-typed volume gives null.
		assertArrayEquals(new int[] { 20, 200 }, BrightnessContrastImageOp.getMinMax(volume((byte)200, (byte)20)));
		VolumeInfo info = new VolumeInfo();
		info.dimSize = new int[] { 1, 1, 1, 1 };
		info.stepSize = new double[] { 1, 1, 1, 1 };
		assertNull(BrightnessContrastImageOp.getMinMax(new VolumeBuffer(new DataBufferInt(1), info, new Hashtable())));
	}

	@Test
	public void channelLayersAddAndSaturate()
	{
		CompositeSource src = new CompositeSource("channels");
		src.addLayer(VolumeBufferUtils.createChannelLayer(src, volume((byte)255, (byte)200), ColorMapUtils.RED));
		src.addLayer(VolumeBufferUtils.createChannelLayer(src, volume((byte)255, (byte)0), ColorMapUtils.GREEN));
		src.addLayer(VolumeBufferUtils.createChannelLayer(src, volume((byte)0, (byte)100), ColorMapUtils.RED));
		// Pixel 0: red 255 plus green 255 gives 0xffff00. Pixel 1: red 200 plus red 100 is 300,
		// which saturates at 0xff, giving 0xff0000.
		assertArrayEquals(new int[] { 0xffff00, 0xff0000 }, render(src));
		assertSame(ChannelCompositeAction.getInstance(), src.getLayer(1).getCompositeAction());
		// there is no channel 4: it takes the free one, blue
		assertSame(BlueColorMap.getInstance(), VolumeBufferUtils.createChannelLayer(src, volume((byte)0, (byte)0), 4).getColorMap());
	}

	@Test
	public void overlayAlphaAndMaskDarkening()
	{
		CompositeSource src = new CompositeSource("mask");
		src.addLayer(VolumeBufferUtils.createOverlayLayer(volume((byte)200, (byte)200), 1));
		src.addLayer(VolumeBufferUtils.createOverlayLayer(volume((byte)0, (byte)0), 0.5f));
		// The half-alpha black overlay over 200 gives 200 * 0.5 = 100, with a tolerance of 1.
		assertEquals(100, render(src)[0] & 0xff, 1);
		assertEquals(0.5f, ((AlphaCompositeAction)src.getLayer(1).getCompositeAction()).getAlpha(), 0);

		src.removeLayer(src.getLayer(1));
		src.addLayer(VolumeBufferUtils.createMaskLayer(volume((byte)255, (byte)0)));
		assertSame(MaskCompositeAction.getInstance(), src.getLayer(1).getCompositeAction());
		// Mask 255 keeps voxel 0 at 200 (0xc8); mask 0 halves voxel 1 to 100 (0x64).
		assertArrayEquals(new int[] { 0xc8c8c8, 0x646464 }, render(src));
	}

	@Test
	public void whereNoLayerPaintsTheSliceShowsTheBackgroundAndTheImageIsTransparent()
	{
		int[] colors = new int[65536];
		colors[3] = 0x0000ff;
		CompositeLayer labels = VolumeBufferUtils.createPaintLayer(volume((byte)0, (byte)3), 1);
		labels.setColorMap(new PaintColorMap(colors));
		CompositeSource src = new CompositeSource("labels");
		src.addLayer(labels);
		src.setBGColor(Color.red);
		// Label 0 paints nothing, so the red background shows; label 3 paints blue.
		assertArrayEquals(new int[] { 0xff0000, 0x0000ff }, render(src));
		// With the boolean argument true, the slice leaves unpainted pixels transparent instead of
		// filling them with the background.
		BufferedImage slice = (BufferedImage)src.getSlice(null, new double[] { 0, 0, 0.5, 0 }, new double[] { 2, 1, 0.5, 0 }, 0, 1, 2, 1, true, null);
		assertEquals(0, slice.getRGB(0, 0) >>> 24);
		assertEquals(0xff0000ff, slice.getRGB(1, 0));
	}

	@Test
	public void cornersGivenRightToLeftCutTheSameSlice()
	{
		// x is given from 2 down to 0, yet voxel 10 still lands left and voxel 20 right, the same
		// as left-to-right corners.
		BufferedImage slice = (BufferedImage)volume((byte)10, (byte)20).getSlice(PlainColorMap.getInstance(),
				new double[] { 2, 0, 0.5, 0 }, new double[] { 0, 1, 0.5, 0 }, 0, 1, 2, 1, null);
		assertEquals(0x0a0a0a, slice.getRGB(0, 0) & 0xffffff);
		assertEquals(0x141414, slice.getRGB(1, 0) & 0xffffff);
	}

	@Test
	public void aFlippedSliceOverTheVolumeEdgeIsDrawnWhereTheViewShowsIt()
	{
		VolumeInfo info = new VolumeInfo();
		info.dimSize = new int[] { 4, 1, 1, 1 };
		info.stepSize = new double[] { 1, 1, 1, 1 };
		info.startPos = new double[4];
		CompositeSource src = new CompositeSource("flip");
		src.addLayer(VolumeBufferUtils.createOverlayLayer(new VolumeBuffer(new DataBufferByte(new byte[] { 10, 20, 30, 40 }, 4), info, new Hashtable()), 1));
		src.getLayer(0).setFlip(0, true);
		// the view shows x from -2 to 2: its right half holds x 0..2, mirrored voxels 3 and 2
		BufferedImage image = new BufferedImage(4, 1, BufferedImage.TYPE_INT_RGB);
		// The view runs from x -2 to 2 at one pixel per unit. The left two pixels lie outside the
		// volume and stay 0; the right two show voxels 3 and 2 mirrored, giving 40 and 30.
		src.drawSlice(image.createGraphics(), new double[] { -2, 0, 0.5, 0 }, new double[] { 2, 1, 0.5, 0 }, 0, 1, 0, 0, 4, 1, null, false);
		int[] px = new int[4];
		for (int x = 0; x < 4; x++)
			px[x] = image.getRGB(x, 0) & 0xff;
		assertArrayEquals(new int[] { 0, 0, 40, 30 }, px);
	}
}
