/*
 * Provider of slice image data for a volume, requested by view corners, two dimension indices and
 * screen size; getImmediateImage also receives a color map.
 */
package shiva.volume;

import shiva.sliceview.colormaps.ColorMap;

public interface SliceDownloader {
  boolean isDynamicSize();
  
  Object getImageData (VirtualVolume volume,
                       double[] topleft, double[] bottomright,
                       int dim1, int dim2,
                       int screenWidth, int screenHeight);
  
  Object getImmediateImage(ColorMap colorModel, double[] topleft, double[] bottomright,
                           int d1, int d2, int screenWidth, int screenHeight); 
  
  String getName();
  
  String getDescription();
}
