/*
 * Maps small integer ids to shared color map instances and back. The ids 0 to 3 index both
 * m_colorMaps and the MODELS names, so the three lists must stay in the same order.
 */
package shiva.util;

import shiva.sliceview.colormaps.BlueColorMap;
import shiva.sliceview.colormaps.ColorMap;
import shiva.sliceview.colormaps.GreenColorMap;
import shiva.sliceview.colormaps.PlainColorMap;
import shiva.sliceview.colormaps.RedColorMap;

/**
 * This class is used to contain some useful colormaps  and color model
 */
public final class ColorMapUtils {
    public final static int UNKNOWN = -1;
    public final static int GRAY    = 0;
    public final static int RED     = 1;
    public final static int GREEN   = 2;
    public final static int BLUE    = 3;

    public static final String[] MODELS = {"Gray","Red","Green","Blue",};

    private static final ColorMap[] m_colorMaps = {
        PlainColorMap.getInstance(),
        RedColorMap.getInstance(),
        GreenColorMap.getInstance(),
        BlueColorMap.getInstance(),
    };

    public static ColorMap getColorMap(int id) {
        // An id outside 0 to 3, including UNKNOWN, throws ArrayIndexOutOfBoundsException.
        return m_colorMaps[id];
    }

    public static int getColorMapID(ColorMap colorMap) {
        Class cls = colorMap.getClass();

        // Matching is by exact class, so a subclass of a listed map returns UNKNOWN. The bound of
        // 4 must track the array length.
        for (int i = 0; i < 4; i++){
            if (cls == m_colorMaps[i].getClass()){
                return i;
            }
        }
        return UNKNOWN;
    }
}
