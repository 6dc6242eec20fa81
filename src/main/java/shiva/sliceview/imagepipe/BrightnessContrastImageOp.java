package shiva.sliceview.imagepipe;

import shiva.volume.VolumeBuffer;

/**
 * Brightness and contrast of a rendered slice; only the sample range of a volume is needed so far.
 */
public class BrightnessContrastImageOp {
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
