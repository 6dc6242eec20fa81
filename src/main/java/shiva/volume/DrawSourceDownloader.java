/*
 * Drawing and loading backend for VirtualDrawSource, which paints through drawSlice. When the
 * returned status equals STATUS_NEED_DOWNLOAD, the source calls downloadData on a new thread and
 * fires a data change if that returns true.
 */
package shiva.volume;

import java.awt.Graphics;

public interface DrawSourceDownloader {
  double[] getRealSize();
  
  double[] getOrigin();
  
  boolean downloadData(VirtualDrawSource src,
                       double[] topleft,
                       double[] bottomright,
                       int d1, int d2,
                       int screenWidth, int screenHeight);
  
  String getName();
  
  String getDescription();
  
  Object drawSlice(Graphics g,
                   VirtualDrawSource src,
                   double[] topleft,
                   double[] bottomright,
                   int d1, int d2,
                   int screenWidth, int screenHeight);
}
