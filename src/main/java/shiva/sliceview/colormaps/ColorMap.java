package shiva.sliceview.colormaps;

import java.awt.image.ColorModel;

import shiva.sliceview.imagepipe.ImageOp;

/**
 * Maps volume samples to screen colours. Type codes follow java.awt.image.DataBuffer.
 */
public interface ColorMap {
    /**
     * An IndexColorModel for byte (256 entries) and unsigned short (65536 entries) data, as
     * ImageUtils.composeImage looks samples up in it; null for types the map does not handle.
     */
    ColorModel getColorModel(int dataType);

    /**
     * Post-processing of the rendered slice, or null for none. Never throws for unknown types.
     */
    ImageOp getImageOp(int dataType);
}
