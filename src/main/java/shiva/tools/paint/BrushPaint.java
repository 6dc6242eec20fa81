package shiva.tools.paint;

import javax.swing.undo.UndoableEdit;

import shiva.util.VolumeBufferUtils;
import shiva.volume.CompositeLayer;
import shiva.volume.CompositeSource;
import shiva.volume.VolumeBuffer;

/**
 * Stamps a precomputed circular brush into one 2D slice of the layer and returns the edit that can
 * restore it.
 */
public class BrushPaint {
	/**
	 * Paint a brush stroke of size/value/dims into the layer
	 * @param src - the composite layer containing the layer we'll paint into
	 * @param layer - the layer to be painted into
	 * @param maskLayers - a list of all maskingLayers 
	 * @param protectedList - a list of the protected labels
	 * @param center - the world position of the center of the brush
	 * @param dim1 - first dimension of the current view
	 * @param dim2 - second dimension to the current view
	 * @param value - the value to set it to
	 * @param brushSize - the size of the brush
	 */
	public static UndoableEdit paint(final CompositeSource	src,
			final CompositeLayer	layer,
			final CompositeLayer[]	maskLayers,
			final boolean[]			protectedList,
			final double[]			center,
			final int				dim1,
			final int				dim2,
			final int				value,
			final int				brushSize) {
		VolumeBuffer vb = (VolumeBuffer)layer.getSource();
		final double[] stepSize = vb.getStepSize();
		if (stepSize==null) return null; // Invalid step size??
		double xStep = stepSize[dim1];
		double yStep = stepSize[dim2];
		// brushSize must be odd and within 1..MAXBRUSHSIZE, because any other size gives a null
		// brush.
		final int[] brush = Brush.getBrush(brushSize);
		// Each row is as wide as the brush, which always fits, since a half-width never exceeds
		// the radius (2*range+1 <= brush.length).
		int[][] saved = new int[brush.length][];
		for (int i=0; i<saved.length; i++)
			saved[i] = new int[saved.length];
		
		// Now paint the brush stroke....
		double[] tmp = new double[4]; // To hold a temporary copy of center
		// Only four components are copied, so center must hold at least four.
		for (int i=0; i<4; i++) {
			tmp[i] = center[i];
		}
		
		double[] p	= tmp; // reference. saves us some more memory
		// Row 0 sits radius steps below center. For example, size 5 starts 2*yStep below.
		p[dim2]		-= (brush.length/2) * yStep; // lowest pixel of brush in y
		double xCenter = center[dim1]; // center pixel of brush in x.

		// This assumes the brush is symmetric in both dimensions though it
		// could be trivially modified if it wasn't.
		int range,max,pixel;
		for (int i=0; i<brush.length; i++) {
			// for each scan line in the brush...
			range = brush[i];
			// Each row starts range steps left of center and covers 2*range+1 pixels.
			p[dim1] = xCenter - (range*xStep);
			max = range*2;
			for (int j=0; j<=max; j++) {
				// for each pixel in the scan line...
				pixel = layer.getPixel(p);
				// without a protected list only the masks are consulted
				if ((protectedList==null || !protectedList[pixel]) &&
						VolumeBufferUtils.canPaint(maskLayers, p)) {
					layer.setPixel(p, value);
				}
				// Every visited pixel's prior value is recorded, painted or not, so undo can write
				// them all back in the same order.
				saved[i][j] = pixel;
				// on to the next pixel in the x direction...
				p[dim1] += xStep;
			}
			p[dim2] += yStep;
		}
		// We either modified the layer or we didn't... lets just set
		// the dirty bit to be safe.
		vb.setDirty(true);
		
		// return the undoable edit
		return new UndoableBrushPaint(src,
				layer,
				center,
				dim1,
				dim2,
				value,
				brushSize,
				brush,
				saved);
	}
}
