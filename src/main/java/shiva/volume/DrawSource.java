package shiva.volume;

import java.awt.Graphics2D;

import shiva.sliceview.colormaps.ColorMap;

/**
 * A DrawSource is a <code>SliceSource</code> that does its own slice 
 * drawing into a 2D graphics context from anywhere in 3D space.
 */
public interface DrawSource extends SliceSource {
  /**
   * Get a slice from this DrawSource into the given 2D graphics context.
  
   * @param g The 2D graphics used for drawing the slice.
   * @param colorModel The colorModel to map back and forth values and colors.
   * @param topleft The top left corner of the view.  Depending on the dimensions 
   *                d1 and d2 this is a 3 or 4D point.
   * @param bottomright The bottom right corner of the view.  Depending on the 
   *                    dimensions d1 and d2 this is a 3 or 4D point.
   * @param d1 The x dimension of the slice.
   * @param d2 The y dimension of the slice.
   * @param screenWidth The desired number of pixels along the screen's x dimension.
   * @param screenHeight The desired number of pixels along the screen's y dimension.
   * @see ColorMap
   */
  void getSlice( Graphics2D g,
                 ColorMap colorModel,
                 double[] topleft,
                 double[] bottomright,
                 int d1,
                 int d2,
                 int screenWidth,
                 int screenHeight);
}
