package shiva.tools.paint;

import java.util.LinkedList;
import java.util.Stack;

import javax.swing.undo.UndoableEdit;

import shiva.tools.Painter;
import shiva.util.VolumeBufferUtils;
import shiva.volume.CompositeLayer;
import shiva.volume.VolumeBuffer;

/**
 * Scan-line flood fill over one 2D slice: replaces the connected run of the seed's value with
 * color, and records each filled row for undo.
 */
public class FloodFill2D {
	public static UndoableEdit fill(final Painter painter,
			final CompositeLayer	layer,
			final CompositeLayer[]	maskLayers,
			final boolean[]			protectedList,
			double[]				seed,
			final int				xDim,
			final int				yDim,
			final int				color) {
		VolumeBuffer vb = (VolumeBuffer)layer.getSource();
		// srcColor indexes protectedList, so it must be within that array's length.
		int srcColor = layer.getPixel(seed);

		// If we're the same color then we're done
		if (srcColor==color) return null;
		
		// Check the protected List
		if (protectedList!=null && protectedList[srcColor]) 
			return null;
		
		// The seed itself must pass the masks, or nothing is painted.
		if (!VolumeBufferUtils.canPaint(maskLayers, seed)) return null;
		
		
		// now get the step sizes...
		final double[] stepSize = vb.getStepSize();
		if (stepSize==null) return null; // Invalid step size??
		final double xStep = stepSize[xDim];
		final double yStep = stepSize[yDim];
		double[] origin = layer.getOrigin();
		final double[] realSize = vb.getRealSize();

		// copy the seed...
		double[] tmp = new double[seed.length];
		for (int i=0; i<seed.length; i++) tmp[i] = seed[i];
		final double[] originalSeed = tmp;
		
		// these are the borders of the valid region...
		final double xMin	= origin[xDim];
		// xMax and yMax are exclusive, and the last pixel sits one step before them. For example,
		// origin 0, size 10 and step 1 give positions 0..9.
		final double xMax	= realSize[xDim] + origin[xDim];
		final double yMin	= origin[yDim];
		final double yMax	= realSize[yDim] + origin[yDim];
		
		// we'll store off the region filled into this linked list so
		// we can undo later if requested to do so.
		final LinkedList history = new LinkedList();
		
		// Scroll to the left of the seed....
		double[] interval = new double[2]; // Holds min/max of the scan line
				
		// Each scan walks its own copy, so seed keeps its position for the stack and history.
		tmp = new double[seed.length];
		for (int i=0; i<seed.length; i++)
			tmp[i] = seed[i];
		double[] pos = tmp;
		double d = pos[xDim];
		while (d>=xMin) {
			pos[xDim] = d;
			if (layer.getPixel(pos)==srcColor &&
					VolumeBufferUtils.canPaint(maskLayers, pos)) {
				layer.setPixel(pos, color);
			} else {
				interval[0] = (d+xStep);
				break;
			}
			d -= xStep;
		}
		interval[0] = d+xStep; // also when the scan ran to xMin
		tmp = new double[seed.length];
		for (int i=0; i<seed.length; i++)
			tmp[i] = seed[i];
		pos = tmp;
		// NaN marks that the right scan hit no stopping pixel; it is replaced with the last
		// in-bounds position below.
		interval[1] = Double.NaN;
		
		// Scroll to the right of the seed....
		d = pos[xDim]+xStep;
		while (d<xMax) {
			pos[xDim] = d;
			if (layer.getPixel(pos)==srcColor &&
					VolumeBufferUtils.canPaint(maskLayers, pos)) {
				layer.setPixel(pos, color);
			} else {
				interval[1] = (pos[xDim]-xStep);
				break;
			}
			d += xStep;
		}
		if (Double.isNaN(interval[1])) interval[1] = d-xStep; // the last position the scan reached
		
		// Now push this interval, and the seed...
		Stack seedStack = new Stack();
		// Entries are pushed as interval then seed and popped in reverse; fillRow must keep this
		// same order.
		seedStack.push(interval);
		seedStack.push(seed);
		
		// This ends because every painted pixel now holds color, which differs from srcColor, so
		// no pixel matches twice.
		while (!seedStack.empty()) {
			// Pop this seed, and it's interval...
			seed = (double[]) seedStack.pop();
			interval = (double[]) seedStack.pop();
			
			// save the seed/bounding box for undo
			history.add(interval);
			history.add(seed);
			
			// Now search along the +/- y dims for more scan lines to fill...
			// check above
			if (seed[yDim]>yMin) {
				tmp = new double[seed.length];
				for (int i=0; i<seed.length; i++)
					tmp[i] = seed[i];
				double[] newSeed = tmp;
				// move up one pixel...
				newSeed[yDim] -= yStep;
				// newSeed is a fresh copy, because fillRow overwrites its x coordinate.
				fillRow(layer,
						maskLayers,
						seedStack,
						newSeed,
						interval,
						xDim,
						xStep,
						xMin,
						xMax,
						color,
						srcColor);
			}
			// A row below is scanned only while it is still inside yMax.
			if (seed[yDim]<(yMax-yStep)) {
				// check below
				tmp = new double[seed.length];
				for (int i=0; i<seed.length; i++)
					tmp[i] = seed[i];
				double[] newSeed = tmp;
				newSeed[yDim] += yStep;
				fillRow(layer,
						maskLayers,
						seedStack,
						newSeed,
						interval,
						xDim,
						xStep,
						xMin,
						xMax,
						color,
						srcColor);
			} 
		}
		
		UndoableEdit edit = new UndoableFloodFill2D(painter,
				layer,
				originalSeed,
				xDim,
				yDim,
				color,
				srcColor,
				history);
		
		return edit;
	}
	
	/**
	 * Fills the matching pixels in a neighbouring row: first leftward from range[0], then
	 * rightward. Each closed run is pushed as interval then seed.
	 */
	private static void fillRow(final CompositeLayer layer,
			final CompositeLayer[] maskLayers,
			final Stack stack,
			final double[] seed,
			final double[] range,
			final int xdim,
			final double xStep,
			final double xMin,
			final double xMax,
			final int color,
			final int srcColor) {
		double[] newInterval = new double[2];
		boolean found = false;
		double d;
		
		// Go to the left (should be within the range), until we find
		// another seed
		d = range[0];
		while(d>=xMin) {
			seed[xdim] = d;
			if (layer.getPixel(seed)==srcColor &&
					VolumeBufferUtils.canPaint(maskLayers, seed)) {
				found = true;
				layer.setPixel(seed, color);
			} else {
				newInterval[0] = d+xStep;
				break;
			}
			d -= xStep;
		}
		newInterval[0] = d+xStep; // also when the scan ran to xMin
		
		
		// Now to the right..
		d = range[0]+xStep;
		double max = range[1];
		
		// Past range[1], the scan goes on only while a run is open, so a run that overlaps the end
		// is followed to its true end.
		while (d<xMax && (d<=max || found)) {
			seed[xdim] = d;
			if (layer.getPixel(seed)==srcColor &&
					VolumeBufferUtils.canPaint(maskLayers, seed)) {
				// track min/max of the interval...
				if (!found) {
					found = true;
					newInterval = new double[2];
					newInterval[0] = d;
				}
				layer.setPixel(seed, color);
			} else if (found) {
				// we've found the end of the interval
				newInterval[1] = d-xStep;
				found = false;
				stack.push(newInterval);
				stack.push(seed);
			}
			d += xStep;
		}
		if (found) {
			// clean up after the last time....
			// we've found the end of the interval
			newInterval[1] = d-xStep; // the last position the scan reached
			stack.push(newInterval);
			stack.push(seed);
		}
	}
}
