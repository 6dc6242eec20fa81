package shiva.sliceview.colormaps;

/**
 * A colour map under the name it was registered with.
 */
public class ColorMapEntry {
    public final String name;
    public final ColorMap colorMap;

    public ColorMapEntry(String name, ColorMap colorMap) {
        this.name = name;
        this.colorMap = colorMap;
    }

    public String toString() {
        return name;
    }
}
