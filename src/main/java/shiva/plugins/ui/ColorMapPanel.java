/*
 * Draws a color map as a gradient strip for a given DataBuffer data type, horizontal or vertical,
 * optionally inside a one-pixel border. paintComponent asks computeImage for an image one pixel
 * thick and lets drawImage stretch it over the inner area. The ramp samples are cached in
 * m_dataBuffer with m_width and m_height, and are rebuilt when the size changes or when
 * setColorMap switches to another map or type. The samples are turned into pixels with the map's
 * ColorModel and then passed through the map's ImageOp, if it has one.
 */
package shiva.plugins.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferUShort;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import shiva.sliceview.colormaps.ColorMap;
import shiva.sliceview.imagepipe.ImageOp;
import shiva.util.ImageUtils;

public class ColorMapPanel extends JComponent {
	private static final int MIN_WIDTH = 18;
	private static final int MIN_LENGTH = 80;
	private ColorMap m_colorMap;
	private DataBuffer m_dataBuffer;
	private int m_width, m_height, m_orient;
	private int m_dataType;
	private Color m_borderColor;

	public ColorMapPanel(ColorMap colorMap, int type, int orient,
			Color borderColor) {
		m_colorMap = colorMap;
		m_dataBuffer = null;
		m_dataType = type;
		m_borderColor = borderColor;
		m_orient = orient;
	}

	public Dimension getMinimumSize() {
		Insets insets = getInsets();
		int spaceW = insets.left + insets.right;
		int spaceH = insets.top + insets.bottom;

		// Horizontal strips are MIN_LENGTH long and MIN_WIDTH thick, and vertical ones swap the
		// two; insets of 2 on every side give 84 by 22 for a horizontal strip.
		if (m_orient == SwingConstants.HORIZONTAL) {
			return new Dimension(MIN_LENGTH + spaceW, MIN_WIDTH + spaceH);
		}

		return new Dimension(MIN_WIDTH + spaceW, MIN_LENGTH + spaceH);

	}

	public Dimension getPreferredSize() {
		return getMinimumSize();
	}

	public void setColorMap(ColorMap colorMap, int type) {
		// Dropping the cached buffer makes computeImage rebuild the ramp for the new map or type
		// even if the size is unchanged.
		if (m_colorMap != colorMap || m_dataType != type) {
			m_dataBuffer = null;
		}

		m_colorMap = colorMap;
		m_dataType = type;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		Insets insets = getInsets();
		Dimension size = getSize();

		Color borderColor = m_borderColor;
		// A border takes one pixel on each side, so width and height are the inner area: a
		// 100-pixel-wide component with no insets gives width 98, and the outline spans x 0 to 99.
		int borderSize = borderColor == null ? 0 : 2;

		int width = size.width - insets.left - insets.right - borderSize;
		int height = size.height - insets.top - insets.bottom - borderSize;

		if (borderColor != null) {
			g.setColor(borderColor);
			g.drawRect(insets.left, insets.top, width + borderSize - 1, height
					+ borderSize - 1);
		}

		if (!isEnabled()) {
			return;
		}

		int type = m_dataType;
		int orient = m_orient;

		BufferedImage image;

		// Only one pixel is computed across the strip, since every row or column of the ramp is
		// identical and drawImage scales it to fill.
		if (orient == SwingConstants.HORIZONTAL) {
			image = computeImage(orient, type, width, 1);
		} else {
			image = computeImage(orient, type, 1, height);
		}

		if (image != null) {
			int start = borderColor == null ? 0 : 1;
			g.drawImage(image, insets.left + start, insets.top + start, width,
					height, this);
		}
	}

	private BufferedImage computeImage(int orient, int type, int width,
			int height) {
		ColorMap colorMap = m_colorMap;

		if (colorMap == null) {
			return null;
		}

		ColorModel colorModel = colorMap.getColorModel(type);

		if (colorModel == null) {
			return null;
		}

		DataBuffer dataBuffer = m_dataBuffer;

		// The cache holds a single size, so the samples are reused only when both dimensions
		// match.
		if (dataBuffer == null || m_width != width || m_height != height) {
			if (type == DataBuffer.TYPE_BYTE) {
				dataBuffer = computeByteBuffer(m_orient, 255, width, height);
			} else if (type == DataBuffer.TYPE_INT) {
				dataBuffer = computeIntBuffer(m_orient, 255, width, height);
			} else {
				dataBuffer = computeUShortBuffer(m_orient, 65535, width, height);
			}

			m_dataBuffer = dataBuffer;
			m_width = width;
			m_height = height;
		}

		BufferedImage image = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB);
		// A single-band model with pixel stride 1 and scanline stride width, which matches the row
		// * width + col layout the compute methods fill.
		ComponentSampleModel csm = new ComponentSampleModel(type, width,
				height, 1, width, new int[1]);
		ImageUtils.composeImage(dataBuffer, csm, colorModel, image);

		ImageOp imageOp = colorMap.getImageOp(type);
		if (imageOp == null) {
			return image;
		}

		return imageOp.filter(image);
	}

	private static DataBuffer computeByteBuffer(int orient, int range,
			int width, int height) {
		DataBufferByte dataBuffer = new DataBufferByte(width * height);
		byte[] buffer = dataBuffer.getData();

		if (orient == SwingConstants.HORIZONTAL) {
			byte color = 0;
			for (int col = 0; col < width; col++) {
				// Integer division spreads range over the width: with width 4 and range 255, the
				// columns get 0, 63, 127 and 191. The byte cast keeps the low eight bits, which
				// DataBufferByte reads back as unsigned.
				color = (byte) (col * range / width);
				for (int row = 0; row < height; row++) {
					buffer[row * width + col] = color;
				}
			}
		} else {
			byte color = 0;
			for (int row = 0; row < height; row++) {
				color = (byte) (row * range / height);
				for (int col = 0; col < width; col++) {
					buffer[row * width + col] = color;
				}
			}
		}

		return dataBuffer;
	}

	private static DataBuffer computeUShortBuffer(int orient, int range,
			int width, int height) {
		DataBufferUShort dataBuffer = new DataBufferUShort(width * height);
		short[] buffer = dataBuffer.getData();

		if (orient == SwingConstants.HORIZONTAL) {
			short color = 0;
			for (int col = 0; col < width; col++) {
				// This is the same ramp scaled to 16 bits, and the short cast keeps the low 16
				// bits.
				color = (short) (col * range / width);
				for (int row = 0; row < height; row++) {
					buffer[row * width + col] = color;
				}
			}
		} else {
			short color = 0;
			for (int row = 0; row < height; row++) {
				color = (short) (row * range / height);
				for (int col = 0; col < width; col++) {
					buffer[row * width + col] = color;
				}
			}
		}

		return dataBuffer;
	}

	private static DataBuffer computeIntBuffer(int orient, int range,
			int width, int height) {
		DataBufferInt dataBuffer = new DataBufferInt(width * height);

		int[] buffer = dataBuffer.getData();

		if (orient == SwingConstants.HORIZONTAL) {
			int channel = 0;

			for (int col = 0; col < width; col++) {
				channel = col * range / width;
				// Packs the level into the red, green and blue bytes, so channel 128 becomes
				// 0x808080.
				int color = (channel << 16) | (channel << 8) | channel;

				for (int row = 0; row < height; row++) {
					buffer[row * width + col] = color;
				}
			}
		} else {
			int channel = 0;

			for (int row = 0; row < height; row++) {
				channel = row * range / height;

				int color = (channel << 16) | (channel << 8) | channel;

				for (int col = 0; col < width; col++) {
					buffer[row * width + col] = color;
				}
			}
		}

		return dataBuffer;
	}
}
