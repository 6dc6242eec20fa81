/*
 * Combines each pixel of the overlap of source and destination with the pixel under it: both are
 * turned into 0xRRGGBB through their colour models with alpha dropped, passed to the subclass's
 * mix, and written back in the destination's pixel format, always opaque.
 */
package shiva.sliceview.imagepipe;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * A composite that combines each source pixel with the pixel under it through mix, on opaque
 * 0xRRGGBB values.
 */
abstract class PixelComposite implements Composite {

    abstract int mix(int src, int dst);

    public CompositeContext createContext(final ColorModel srcCM, final ColorModel dstCM, RenderingHints hints) {
        return new CompositeContext() {
            public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
                int w = Math.min(src.getWidth(), dstIn.getWidth());
                int h = Math.min(src.getHeight(), dstIn.getHeight());
                // Reused as element buffers from pixel to pixel rather than allocated per pixel.
                Object s = null, d = null;
                for (int y = 0; y < h; y++)
                    for (int x = 0; x < w; x++) {
                        // Rasters need not start at 0, so each loop offset is shifted by that
                        // raster's minimum.
                        s = src.getDataElements(x + src.getMinX(), y + src.getMinY(), s);
                        d = dstIn.getDataElements(x + dstIn.getMinX(), y + dstIn.getMinY(), d);
                        int rgb = mix(srcCM.getRGB(s) & 0xffffff, dstCM.getRGB(d) & 0xffffff);
                        // Forcing alpha to 0xff means any top byte returned by mix is ignored.
                        d = dstCM.getDataElements(0xff000000 | rgb, d);
                        dstOut.setDataElements(x + dstOut.getMinX(), y + dstOut.getMinY(), d);
                    }
            }

            public void dispose() {
            }
        };
    }
}
