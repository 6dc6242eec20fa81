package shiva.sliceview.imagepipe;

import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

import shiva.volume.VolumeBuffer;

/**
 * Brightness and contrast of a rendered slice: each channel becomes value * contrast + brightness.
 */
public class BrightnessContrastImageOp implements ImageOp {
    private final RescaleOp m_op;

    public BrightnessContrastImageOp(float brightness, float contrast) {
        m_op = new RescaleOp(contrast, brightness, null);
    }

    public BufferedImage filter(BufferedImage src) {
        return m_op.filter(src, null);
    }

    /**
     * Lowest and highest sample value present, from the volume's histogram; null when the volume
     * has none (RGB data) or is empty.
     */
    public static int[] getMinMax(VolumeBuffer vb) {
        int[] histogram = vb.getHistogram();
        if (histogram == null)
            return null;
        int min = 0;
        while (min < histogram.length && histogram[min] == 0)
            min++;
        if (min == histogram.length)
            return null;
        int max = histogram.length - 1;
        while (histogram[max] == 0)
            max--;
        return new int[] { min, max };
    }
}
