package shiva.sliceview.colormaps;

/**
 * The grey ramp of PlainColorMap in the blue channel only, for RGB channel layers.
 */
public class BlueColorMap extends PlainColorMap {
    private static final ColorMap s_instance = new BlueColorMap();

    public static ColorMap getInstance() {
        return s_instance;
    }

    protected BlueColorMap() {
        super(false,false,true);
    }

    protected PlainColorMap create() {
        return new BlueColorMap();
    }
}
