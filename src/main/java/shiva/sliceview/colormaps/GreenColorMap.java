package shiva.sliceview.colormaps;

/**
 * The grey ramp of PlainColorMap in the green channel only, for RGB channel layers.
 */
public class GreenColorMap extends PlainColorMap {
    private static final ColorMap s_instance = new GreenColorMap();

    public static ColorMap getInstance() {
        return s_instance;
    }

    protected GreenColorMap() {
        super(false,true,false);
    }

    protected PlainColorMap create() {
        return new GreenColorMap();
    }
}
