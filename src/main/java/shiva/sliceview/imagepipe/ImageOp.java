package shiva.sliceview.imagepipe;

import java.awt.image.BufferedImage;

/**
 * A step applied to a rendered slice before it is composited.
 */
public interface ImageOp {
    /**
     * Returns the processed image; src (TYPE_INT_RGB) is left unchanged.
     */
    BufferedImage filter(BufferedImage src);
}
