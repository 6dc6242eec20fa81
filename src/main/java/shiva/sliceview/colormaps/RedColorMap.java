package shiva.sliceview.colormaps;

/**
 * The grey ramp of PlainColorMap in the red channel only, for RGB channel layers.
 */
public class RedColorMap extends PlainColorMap {
    private static final ColorMap s_instance = new RedColorMap();

    public static ColorMap getInstance() {
        return s_instance;
    }

    protected RedColorMap() {
        super(true,false,false);
    }

    protected PlainColorMap create() {
        return new RedColorMap();
    }
}
