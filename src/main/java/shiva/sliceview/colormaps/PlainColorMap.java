package shiva.sliceview.colormaps;

import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;

import shiva.sliceview.imagepipe.ImageOp;

/**
 * Grey ramp: values up to the window's min are black, values from its max on are white, and the
 * values between rise evenly. The red, green and blue maps are the same ramp in one channel.
 */
public class PlainColorMap implements ScalableColorMap {
    private static final ColorMap s_instance = new PlainColorMap();
    private static final ColorModel s_rgbModel = new DirectColorModel(24, 0xff0000, 0xff00, 0xff);

    private final boolean m_red, m_green, m_blue;
    private ColorModel m_byteModel;
    private ColorModel m_ushortModel;
    // no scaled data type yet
    private int m_dataType = DataBuffer.TYPE_UNDEFINED;
    private int m_min;
    private int m_max;

    public static ColorMap getInstance() {
        return s_instance;
    }

    protected PlainColorMap() {
        this(true, true, true);
    }

    protected PlainColorMap(boolean red, boolean green, boolean blue) {
        m_red = red;
        m_green = green;
        m_blue = blue;
    }

    /**
     * A new unscaled map of this class; subclasses return their own class, so that
     * ColorMapUtils.getColorMapID still knows scaled instances.
     */
    protected PlainColorMap create() {
        return new PlainColorMap();
    }

    /**
     * Palette of range entries for the window low..high. For low 100, high 200: 100 and below
     * give 0, 150 gives 127, 200 and above give 255. low == high makes a step.
     */
    private ColorModel computeColorModel(int bits, int range, int low, int high) {
        byte[] ramp = new byte[range];
        byte[] zero = new byte[range];
        for (int i = 0; i < range; i++) {
            if (i >= high)
                ramp[i] = (byte) 255;
            else if (i > low)
                ramp[i] = (byte) ((i - low) * 255L / (high - low));
        }
        return new IndexColorModel(bits, range, m_red ? ramp : zero, m_green ? ramp : zero, m_blue ? ramp : zero);
    }

    public synchronized ColorModel getColorModel(int dataType) {
        switch (dataType) {
            case DataBuffer.TYPE_BYTE:
                if (m_byteModel == null)
                    m_byteModel = (m_dataType == DataBuffer.TYPE_BYTE) ? computeColorModel(8, 256, m_min, m_max)
                                                                       : computeColorModel(8, 256, 0, 255);
                return m_byteModel;

            case DataBuffer.TYPE_USHORT:
            case DataBuffer.TYPE_SHORT:
                if (m_ushortModel == null)
                    m_ushortModel = (m_dataType == DataBuffer.TYPE_USHORT || m_dataType == DataBuffer.TYPE_SHORT) ? computeColorModel(16, 65536, m_min, m_max)
                                                                                                                  : computeColorModel(16, 65536, 0, 65535);
                return m_ushortModel;

            case DataBuffer.TYPE_INT:
                return s_rgbModel;

            default:
                return null;
        }
    }

    public int[] getScaledRange(int dataType) {
        if (dataType == m_dataType)
            return new int[] { m_min, m_max };
        return null;
    }

    public ScalableColorMap getScaledInstance(int dataType, int min, int max) {
        PlainColorMap map = create();
        map.m_dataType = dataType;
        map.m_min = min;
        map.m_max = max;
        return map;
    }

    public int[] getScalableRange(int dataType) {
        if (dataType == DataBuffer.TYPE_BYTE)
            return new int[] { 0, 255 };
        if (dataType == DataBuffer.TYPE_USHORT)
            return new int[] { 0, 65535 };
        return null;
    }

    public ImageOp getImageOp(int dataType) {
        return null;
    }
}
