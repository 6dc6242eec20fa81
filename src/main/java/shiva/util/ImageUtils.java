/*
 * Copies and reshapes image pixel data into int-per-pixel rasters. composeImage walks a source
 * buffer by its component sample model and writes one packed int per destination pixel, resolving
 * byte and unsigned short samples through the indexed color model's RGB table and copying int
 * samples as they are. rotateImage builds a new TYPE_INT_RGB image with width and height swapped
 * and moves each source pixel at (x, y) to (y, x). Both cast rasters to DataBufferInt with a
 * SinglePixelPackedSampleModel, so other layouts throw ClassCastException.
 */
package shiva.util;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferUShort;
import java.awt.image.IndexColorModel;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;

/**
 * This class implements various utility methods to process images
 */

public class ImageUtils
{
    /**
     * Destination indices start at 0 and advance by one per pixel and by the scanline stride per
     * row. Source indices start at the band-0 offset and advance by the pixel and scanline
     * strides. A buffer of any other type leaves the destination untouched.
     */
    public static void composeImage( DataBuffer buffer,
                                     ComponentSampleModel csm,
                                     ColorModel colorModel,
                                     BufferedImage destImage )
    {
        int row;  // loop counter over the rows
        int off;  // loop counter over the pixels of a row
        int srcIdx;  // current source pixel index
        int dstIdx;  // current destination pixel index

        SampleModel dstSample = destImage.getSampleModel();
        WritableRaster dstRaster = destImage.getRaster();
        DataBufferInt dstBuffer = (DataBufferInt) dstRaster.getDataBuffer();
        int[] dstA             = dstBuffer.getData();
        int dstOff  = 0;
        int dstRow = ((SinglePixelPackedSampleModel) dstSample).
                        getScanlineStride();

        // Example: with offset 0, pixel stride 3 and scanline stride 8, pixel (1, 1) is read at
        // index 8 + 3 = 11.
        int srcOff  = csm.getOffset(0, 0);
        int srcRow = csm.getScanlineStride();
        int srcPixel = csm.getPixelStride();

        int h = csm.getHeight();
        int w = csm.getWidth();


        if (buffer instanceof DataBufferByte)
        {
            byte [] srcA = ((DataBufferByte) buffer).getData();

            // 256 entries cover every unsigned byte index, so srcA[i] & 0xFF always lands in the
            // table; entries past the color model's map size stay 0.
            int[] colors = new int[256];

            ((IndexColorModel) colorModel).getRGBs(colors);

            for (row = 0; row < h; row++, srcOff += srcRow, dstOff += dstRow)
                for (off = 0, srcIdx = srcOff, dstIdx = dstOff; off < w; off++, srcIdx += srcPixel, dstIdx += 1)
                    dstA[dstIdx] = colors[srcA[srcIdx] & 0xFF];
        }
        else if (buffer instanceof DataBufferUShort)
        {
            short [] srcA = ((DataBufferUShort) buffer).getData();


            // Same lookup for 16-bit indices: the & 0xFFFF mask turns the sign-extended short into
            // a value from 0 to 65535.
            int[] colors = new int[65536];

            ((IndexColorModel) colorModel).getRGBs(colors);


            for (row = 0; row < h; row++, srcOff += srcRow, dstOff += dstRow)
                for (off = 0, srcIdx = srcOff, dstIdx = dstOff; off < w; off++, srcIdx += srcPixel, dstIdx += 1)
                    dstA[dstIdx] = colors[srcA[srcIdx] & 0xFFFF];

        }
        else if (buffer instanceof DataBufferInt)
        {
            // Int samples are taken as already packed pixels, with no color model lookup.
            int [] srcA = ((DataBufferInt) buffer).getData();

            for (row = 0; row < h; row++, srcOff += srcRow, dstOff += dstRow)
                for (off = 0, srcIdx = srcOff, dstIdx = dstOff; off < w; off++, srcIdx += srcPixel, dstIdx += 1)
                    dstA[dstIdx] = srcA[srcIdx];
        }
    }

    public static BufferedImage rotateImage( BufferedImage srcImage )
    {
        int srcWidth = srcImage.getWidth();  // source dimensions
        int srcHeight = srcImage.getHeight();
        
        // Dimensions are swapped: a 100x40 source yields a 40x100 destination.
        BufferedImage dstImage = new BufferedImage(srcHeight, srcWidth,
                                                BufferedImage.TYPE_INT_RGB);


        SampleModel dstSample = dstImage.getSampleModel();
        WritableRaster dstRaster = dstImage.getRaster();
        DataBufferInt dstBuffer = (DataBufferInt) dstRaster.getDataBuffer();
        int[] dstData   = dstBuffer.getData();
        int dstOff  = 0;
        int dstRow = ((SinglePixelPackedSampleModel) dstSample).
                        getScanlineStride();

        SampleModel srcSample = srcImage.getSampleModel();
        WritableRaster srcRaster = srcImage.getRaster();
        DataBufferInt srcBuffer = (DataBufferInt) srcRaster.getDataBuffer();
        int[] srcData   = srcBuffer.getData();

        int srcOff  = 0;
        int srcRow = ((SinglePixelPackedSampleModel) srcSample).
                        getScanlineStride();

        // each source row becomes a destination column
        for (int row = 0;
                 row < srcHeight;
                 row++,
                 srcOff += srcRow,
                 dstOff = row)
        {
            // dstOff is set to row after row is incremented, so source row r starts at destination
            // column r; idx then steps down one destination scanline per source pixel.
            for(int off = 0, idx = dstOff, srcIdx = srcOff;
                    off < srcWidth;
                    off++, idx += dstRow)
            {
                dstData[idx] = srcData[srcIdx++];
            }
        }
        return dstImage;
    }
}
