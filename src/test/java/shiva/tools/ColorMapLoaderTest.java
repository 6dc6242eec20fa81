/*
 * Loads the color map configuration resource and reads back the shared ColorMapManager's list of
 * entries. The assertions rely on file order: the names must come in the listed sequence, the
 * first and fifth entries must hold the plain and mask singletons, and all five must be offered
 * for byte volumes.
 */
package shiva.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.image.DataBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import shiva.editworkspace.maskpaint.MaskColorMap;
import shiva.sliceview.colormaps.ColorMapEntry;
import shiva.sliceview.colormaps.PlainColorMap;

public class ColorMapLoaderTest {
	@Test
	public void colorMapsAreRegistered() {
		ColorMapLoader.start("shiva/resources/colormaps.xml");

		List names = new ArrayList();
		// The manager's list is read directly, so index 0 is the first entry of the resource and
		// index 4 the fifth.
		List list = ColorMapManager.getInstance().m_colorMapList;
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			names.add(((ColorMapEntry) iter.next()).name);
		}
		assertEquals(Arrays.asList("Gray", "Red", "Green", "Blue", "Mask"), names);
		assertSame(PlainColorMap.getInstance(), ((ColorMapEntry) list.get(0)).colorMap);
		assertSame(MaskColorMap.getInstance(), ((ColorMapEntry) list.get(4)).colorMap);
		// a byte volume can be shown with every one of them
		assertEquals(5, ColorMapManager.getInstance().getColorMaps(DataBuffer.TYPE_BYTE).length);
	}
}
