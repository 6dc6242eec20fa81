package shiva.sliceview.colormaps;

/**
 * A colour map whose window of sample values can be narrowed.
 */
public interface ScalableColorMap extends ColorMap {
    /**
     * {min, max} if this instance was scaled for dataType, else null.
     */
    int[] getScaledRange(int dataType);

    /**
     * Returns a new map of the same class with the window [min, max]; this map is unchanged.
     */
    ScalableColorMap getScaledInstance(int dataType, int min, int max);

    /**
     * Full value range of the type: {0,255} for byte, {0,65535} for unsigned short, else null.
     */
    int[] getScalableRange(int dataType);
}
