package shiva.sliceview.colormaps;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;

import shiva.sliceview.imagepipe.ImageOp;

/**
 * Label id to colour table of a paint (label) layer. The painter changes the colours in place,
 * so the colour model is built from the table on each call. Colour 0 (no label, or a hidden one)
 * is shown transparent.
 */
public class PaintColorMap implements ColorMap {
    private final int[] m_colors;

    /**
     * Makes black (rgb 0) pixels transparent and leaves the others opaque.
     */
    private static final ImageOp s_transparentOp = new ImageOp() {
        public BufferedImage filter(BufferedImage src) {
            int w = src.getWidth();
            int h = src.getHeight();
            BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            int[] rgb = src.getRGB(0, 0, w, h, null, 0, w);
            for (int i = 0; i < rgb.length; i++)
                rgb[i] = ((rgb[i] & 0xffffff) == 0) ? 0 : (rgb[i] | 0xff000000);
            dst.setRGB(0, 0, w, h, rgb, 0, w);
            return dst;
        }
    };

    public PaintColorMap(int[] colors) {
        m_colors = colors;
    }

    /**
     * Returns the live table.
     */
    public int[] getColors() {
        return m_colors;
    }

    /**
     * Byte data uses the first 256 colours, 16-bit data all of them.
     */
    public ColorModel getColorModel(int dataType) {
        switch (dataType) {
            case DataBuffer.TYPE_BYTE:
                return new IndexColorModel(8, 256, m_colors, 0, false, -1, 0);
            case DataBuffer.TYPE_USHORT:
            case DataBuffer.TYPE_SHORT:
                return new IndexColorModel(16, m_colors.length, m_colors, 0, false, -1, 1);
            default:
                return null;
        }
    }

    public ImageOp getImageOp(int dataType) {
        return s_transparentOp;
    }
}
