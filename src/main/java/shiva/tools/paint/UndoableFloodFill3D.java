package shiva.tools.paint;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.undo.AbstractUndoableEdit;

import shiva.core.Main;
import shiva.editworkspace.EditWorkSpace;
import shiva.tools.Painter;
import shiva.util.VolumeBufferUtils;
import shiva.volume.CompositeLayer;
import shiva.volume.VolumeBuffer;

/**
 * Undo restores srcColor along each recorded x interval; each stored seed carries that row's y and
 * z. Redo reruns FloodFill3D from the seed.
 */
public class UndoableFloodFill3D extends AbstractUndoableEdit {
	private final CompositeLayer m_layer;
	private final double[] m_seed;
	private final int m_xdim;
	private final int m_ydim;
	private final int m_color;
	private final int m_srcColor;
	private final LinkedList m_history;
	private final Painter m_painter;
	
	public UndoableFloodFill3D(
			Painter painter,
			CompositeLayer layer,
			double[] seed,
			int xdim,
			int ydim,
			int color,
			int srcColor,
			LinkedList history) {
		m_painter		= painter;
		m_layer			= layer;
		m_seed			= seed;
		m_xdim			= xdim;
		m_ydim			= ydim;
		m_color			= color;
		m_srcColor		= srcColor;
		m_history		= history;
	}
	
	/**
	 * Returns a presentation name.
	 * @return the name to present to the user
	 */
	@Override
	public String getPresentationName() {
		return "Undo Flood Fill 3D";
	}
	
	/**
	 * Undo the flood fill3D... Restore each of the intervals back
	 * to their previous values...
	 */
	@Override
	public void undo() {
		super.undo();
		Main.setStatus("undo flood fill 3D");
		LinkedList hist = m_history;
		VolumeBuffer vb = (VolumeBuffer)m_layer.getSource();
		int		xdim = m_xdim;
		int		srcColor = m_srcColor;
		// The step must match the one used by the fill, so the walk hits each recorded pixel.
		double	xStep = vb.getStepSize()[xdim];
		Iterator iter = hist.iterator();
		while (iter.hasNext()) {
			// first comes the interval
			double[] src = (double[])iter.next();
			double[] tmp = new double[src.length];
			System.arraycopy(src, 0, tmp, 0, src.length);
			double[] interval = tmp;
			// and then the seed
			src = (double[])iter.next();
			tmp = new double[src.length];
			// The seed is copied so that rewriting its x coordinate leaves the history unchanged.
			System.arraycopy(src, 0, tmp, 0, src.length);
			double[] seed = tmp;
			// walk the seed along the interval, restoring each pixel
			CompositeLayer layer = m_layer;
			// Both interval ends are inclusive.
			for (double i=interval[0]; i<=interval[1]; i+=xStep) {
				seed[xdim] = i;
				layer.setPixel(seed, srcColor);
			}
		}
		vb.setDirty(true);
		m_painter.refreshClients();
	}
	
	/**
	 * Redo a flood fill3D. We'll set the layer to the normal flood fill result, but
	 * the undoable stack will still keep our history search so we can do undo
	 * operations later.
	 */
	@Override
	public void redo() {
		// the new undoable edit returned by the fill is discarded; this edit
		// keeps its own history for a later undo.
		super.redo();
		Main.setStatus("redo flood fill");
		VolumeBuffer vb = (VolumeBuffer)m_layer.getSource();
		final CompositeLayer[] maskLayers = VolumeBufferUtils.getMaskingLayers(m_painter.getCompositeSource(), vb);
		// The protected list is read from EditWorkSpace.labelPainter, not from m_painter.
		final boolean[] protectedList = EditWorkSpace.labelPainter.getProtectedList();
		FloodFill3D.fill(m_painter,
				m_layer,
				maskLayers,
				protectedList,
				m_seed,
				m_xdim,
				m_ydim,
				m_color);
		vb.setDirty(true);
		m_painter.refreshClients();
	}
}
