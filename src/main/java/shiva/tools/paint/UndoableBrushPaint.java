package shiva.tools.paint;

import javax.swing.undo.AbstractUndoableEdit;

import shiva.core.Main;
import shiva.editworkspace.EditWorkSpace;
import shiva.util.VolumeBufferUtils;
import shiva.volume.CompositeLayer;
import shiva.volume.CompositeSource;
import shiva.volume.VolumeBuffer;

/**
 * Undo writes back the pixel values saved by the original paint. Redo paints again using the masks
 * and protected labels current at redo time.
 */
public class UndoableBrushPaint extends AbstractUndoableEdit {
	private final CompositeSource	m_src;
	private final CompositeLayer 	m_layer;
	private final double[] 			m_center;
	private final int				m_dim1;
	private final int				m_dim2;
	private final int				m_value;
	private final int				m_brushSize;
	private final int[][]			m_saved;
	private final int[]				m_brush;

	public UndoableBrushPaint(CompositeSource	src,
			CompositeLayer layer,
			double[] center,
			int dim1,
			int dim2,
			int value,
			int brushSize,
			int[] brush,
			int[][] saved) {
		m_src = src;
		m_layer = layer;
		// center is kept by reference. paint copies it before stepping, so the stored position
		// stays the brush center.
		m_center = center;
		m_dim1 = dim1;
		m_dim2 = dim2;
		m_value = value;
		m_brushSize = brushSize;
		m_brush = brush;
		m_saved = saved;
	}
	
	/**
	 * Returns a presentation name.
	 * @return the name to present to the user
	 */
	@Override
	public String getPresentationName() {
		return "Undo Paint";
	}
	
	/**
	 * Undo the paint action...
	 */
	@Override
	public void undo() {
		super.undo();
		Main.setStatus("undo paint");
		final VolumeBuffer vb = (VolumeBuffer)m_layer.getSource();
		final double[] stepSize = vb.getStepSize();
		if (stepSize==null) return; // Invalid step size??
		final int dim1 = m_dim1;
		final int dim2 = m_dim2;
		final double xStep = stepSize[dim1];
		final double yStep = stepSize[dim2];
		final int[] brush = m_brush;
		double[] tmp = new double[m_center.length];
		for (int i=0; i<m_center.length; i++)
			tmp[i] = m_center[i];
		final double[] p	= tmp;
		// The walk must match BrushPaint.paint row for row and pixel for pixel, so that
		// saved[i][j] lands on the same position it was read from.
		p[m_dim2]		-= (brush.length/2) * yStep;	// lowest pixel of brush in y
		final double xCenter = m_center[dim1];				// center pixel of brush in x
		final int[][] saved = m_saved;
		// This assumes the brush is symmetric in both dims... which it is, but
		// if that changes, we also need to change it here.
		int range,max;
		for (int i=0; i<brush.length; i++) {
			// for each scan line in the brush...
			range = brush[i];
			p[dim1] = xCenter - (range*xStep);
			max = range*2;
			// Row i uses only its first 2*brush[i]+1 saved entries.
			for (int j=0; j<=max; j++) {
				// for each pixel in the scan line...
				m_layer.setPixel(p, saved[i][j]);
				// on to the next pixel in the x direction...
				p[dim1] += xStep;
			}
			p[dim2] += yStep;
		}
		vb.setDirty(true);
		m_src.fireDataChanged();
	}
	
	/**
	 * Redo the paint action
	 */
	@Override
	public void redo() {
		super.redo();
		Main.setStatus("redo paint");
		final VolumeBuffer vb = (VolumeBuffer)m_layer.getSource();
		final CompositeLayer[] maskLayers = VolumeBufferUtils.getMaskingLayers(m_src, vb);
		final boolean[] protectedList = EditWorkSpace.labelPainter.getProtectedList();
		// The edit that paint returns is discarded. This edit keeps its original saved values, so
		// a later undo restores the state from before the first paint.
		BrushPaint.paint(m_src,
				m_layer,
				maskLayers,
				protectedList,
				m_center,
				m_dim1,
				m_dim2,
				m_value,
				m_brushSize);
		// If we changed any or all of the data below...
		vb.setDirty(true);
		m_src.fireDataChanged();
	}
}
