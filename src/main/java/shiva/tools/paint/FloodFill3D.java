package shiva.tools.paint;

import java.util.LinkedList;
import java.util.Stack;

import javax.swing.undo.UndoableEdit;

import shiva.tools.Painter;
import shiva.util.VolumeBufferUtils;
import shiva.volume.CompositeLayer;
import shiva.volume.VolumeBuffer;

/**
 * TODO: the 2D and 3D implementations of flood fill and redo/undo are virtually
 * identical. we can combine these into a single Undoable/FloodFill by refactoring
 * to handle a third dimension. We'll need to have a z dimension parameter that
 * will be set to -1 or ignored on the 2D case.
 */
public class FloodFill3D {
	/**
	 * Same scan-line fill as FloodFill2D, but each filled row also spreads one step each way along
	 * the third dimension.
	 */
	public static UndoableEdit fill(final Painter painter,
			final CompositeLayer	layer,
			final CompositeLayer[]	maskLayers,
			final boolean[]			protectedList,
			double[]				seed,
			final int				xDim,
			final int				yDim,
			final int				color) {
		VolumeBuffer vb = (VolumeBuffer)layer.getSource();
		int srcColor = layer.getPixel(seed);

		// If we're the same color then we're done
		if (srcColor==color) return null;
		
		// Check the protected List
		if (protectedList!=null && protectedList[srcColor]) 
			return null;
		
		// Nothing is painted unless the seed passes every mask.
		if (!VolumeBufferUtils.canPaint(maskLayers, seed)) return null;
		
		// now get the step sizes...
		final double[] stepSize = vb.getStepSize();
		if (stepSize==null) return null; // Invalid step size??
		// xDim and yDim must be two different values from {0,1,2}. For example, x=0 and y=2 give
		// z=1.
		final int zDim = 3 - xDim - yDim; // quick way to get the missing dimension
		final double xStep = stepSize[xDim];
		final double yStep = stepSize[yDim];
		final double zStep = stepSize[zDim];
		double[] origin = layer.getOrigin();
		final double[] realSize = vb.getRealSize();

		// copy the seed...
		double[] tmp = new double[seed.length];
		for (int i=0; i<seed.length; i++) tmp[i] = seed[i];
		final double[] originalSeed = tmp;
		
		// these are the borders of the valid region...
		final double xMin	= origin[xDim];
		final double xMax	= realSize[xDim] + origin[xDim];
		final double yMin	= origin[yDim];
		final double yMax	= realSize[yDim] + origin[yDim];
		final double zMin	= origin[zDim];
		// As with x and y, zMax is exclusive, so the last slice is at zMax-zStep.
		final double zMax	= realSize[zDim] + origin[zDim];
		
		// we'll store off the region filled into this linked list so
		// we can undo later if requested to do so.
		final LinkedList history = new LinkedList();
		
		// Scroll to the left of the seed....
		double[] interval = new double[2]; // Holds min/max of the scan line
				
		// The left scan uses a copy, so seed stays unchanged for pushing.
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
				// interval[0] becomes one step right of the pixel that stopped the scan.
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
		// NaN means that no stopping pixel was found to the right; the border value replaces it
		// afterwards.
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
		// The push order is interval then seed, and the pops below take them in reverse; fillRow
		// pushes the same way.
		seedStack.push(interval);
		seedStack.push(seed);
		
		// The loop ends because filled pixels hold color, which never equals srcColor here.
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
				// Each neighbour row gets its own seed copy, because fillRow rewrites its x
				// coordinate.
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
			// check the z dim
			if (seed[zDim]>zMin) {
				tmp = new double[seed.length];
				for (int i=0; i<seed.length; i++)
					tmp[i] = seed[i];
				double[] newSeed = tmp;
				// move out one pixel...
				newSeed[zDim] -= zStep;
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
			// A next slice is tried only while it stays inside zMax.
			if (seed[zDim]<(zMax-zStep)) {
				// check below
				tmp = new double[seed.length];
				for (int i=0; i<seed.length; i++)
					tmp[i] = seed[i];
				double[] newSeed = tmp;
				newSeed[zDim] += zStep;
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
		
		// Only xDim and yDim are stored; undo walks along xDim and needs nothing more.
		UndoableEdit edit = new UndoableFloodFill3D(painter,
				layer,
				originalSeed,
				xDim,
				yDim,
				color,
				srcColor,
				history);
		
		return edit;
	}
	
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
		// The walk runs left from range[0] while pixels match, extending the row past the old
		// interval.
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
		
		// The scan continues beyond range[1] only while inside an open run, and always stops at
		// xMax.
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
