package shiva.tools;

import java.awt.image.ColorModel;
import java.util.Iterator;
import java.util.LinkedList;

import shiva.sliceview.colormaps.ColorMap;
import shiva.sliceview.colormaps.ColorMapEntry;

/** This class keeps cross program state
 * 
 * 1. colormap list
 */

public class ColorMapManager {
    private static final ColorMapManager s_instance = new ColorMapManager();

    public static ColorMapManager getInstance() { return s_instance; }

    /**
     * Entries are kept in registration order and names are not checked, so registering a duplicate
     * name adds a second entry.
     */
    public final LinkedList m_colorMapList = new LinkedList();

    /** constructor */
    private ColorMapManager() {
    }

    /* register a color map */
    public void registerColorMap(String name, ColorMap cm) {
        m_colorMapList.add(new ColorMapEntry(name, cm));
    }

    /** helper function: gets the color maps that provide a color model for the given type */
    public ColorMapEntry[] getColorMaps(int expectedBitPixel) {
        LinkedList filteredList = new LinkedList();
        Iterator iter = m_colorMapList.iterator();
        while (iter.hasNext()) {
            ColorMapEntry cme = (ColorMapEntry) iter.next();
            // A map is included only if it returns a non-null model for this bit depth.
            ColorModel cm = cme.colorMap.getColorModel(expectedBitPixel);
            if (cm != null) filteredList.add(cme);
        }

        // This copies the results into a typed array. When no map matches, the result is an empty
        // array, never null.
        Object [] oarr = filteredList.toArray();
        ColorMapEntry carr[] = new ColorMapEntry[oarr.length];
        for (int i = 0; i < oarr.length; ++i) carr[i] = (ColorMapEntry) oarr[i];

        return carr;
    }
}
