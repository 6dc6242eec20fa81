package shiva.volume;

import java.awt.Graphics2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Map;

import shiva.io.Document;
import shiva.sliceview.colormaps.ColorMap;

/**
 * A <code>VirtualDrawSource</code> is a virtual <code>Volume</code> that knows
 * how to draw itself into a <code>Graphics</code> context.
 */
public class VirtualDrawSource extends Document implements DrawSource {
  // {{{ Inner class ImageTask
  private class ImageTask extends Thread {
    public final double[] topleft;
    public final double[] bottomright;
    public final int dim1, dim2;
    public final int width, height;
    
    /**
     * The corners are copied so later changes to the caller's arrays cannot alter a running
     * download. Each is copied whole, 3 or 4 entries as the caller gave it.
     */
    public ImageTask(double[] topleft,
                     double[] bottomright,
                     int d1, int d2,
                     int screenWidth, int screenHeight) {
      // create copy just to be safe...
      double[] tmp = new double[topleft.length];
      for (int i = 0; i < tmp.length; i++)
        tmp[i] = topleft[i];
      this.topleft = tmp;
      
      tmp = new double[bottomright.length];
      for (int i = 0; i < tmp.length; i++)
        tmp[i] = bottomright[i];
      this.bottomright = tmp;
      
      dim1 = d1;
      dim2 = d2;
      width = screenWidth;
      height = screenHeight;
    }
    
    /**
     * Listeners are notified on this task thread, not the drawing thread. Exceptions are printed
     * and the thread ends.
     */
    public void run() {
      try {
        boolean success =  m_downloader.downloadData(VirtualDrawSource.this, topleft, bottomright, dim1, dim2, width, height);
        if (success)
          fireDataChanged();
      } catch (Exception ex) {
        ex.printStackTrace();     
      }
    }
  }
  // }}}
  
  private final boolean[] m_flip = new boolean[3];
  /**
   * Must not be null; the constructor reads name and description from it.
   */
  private final DrawSourceDownloader m_downloader;
  private final PropertyChangeSupport m_propSupport = new PropertyChangeSupport(this);
  
  /**
   * Creates a new <code>VirtualDrawSource</code>.
   * 
   * @param downloader An instance of a downloader that knows how
   *                   to download and draw the Volume.
   */
  public VirtualDrawSource(Map properties, DrawSourceDownloader downloader) {
    // Name and description in the properties map are overwritten by the downloader's.
    super(properties);
    m_downloader = downloader;
    setName(downloader.getName());
    setDescription(downloader.getDescription());
  }
 
  /**
   * Start an <code>ImageTask</code> that downloads data of the given
   * slice through the downloader (in background).
   * 
   * @param topleft The left upper corner of the view.
   * @param bottomright The right bottom corner of the view.
   * @param d1 Virtual screen width dimension index
   *           (either x, y, z or <code>TIME</code>).
   * @param d2 Virtual screen height dimension index
   *           (either x, y, z or <code>TIME</code>).
   * @param screenWidth The desired screen width of the result.
   * @param screenHeight The desired screen height of the result.
   */
  private void addImageQueue(double[] topleft, double[] bottomright,
                             int d1, int d2, int screenWidth, int screenHeight) {
    ImageTask task = new ImageTask(topleft, bottomright, d1, d2,
                                   screenWidth, screenHeight);
    task.start();
  }

  /**
   * Draw a slice of this source into the given graphics context using the
   * downloader. If the downloader reports that data still has to be
   * downloaded, a background download is started; once it succeeds,
   * property change listeners are notified.
   *
   * @param g The graphics context to draw into.
   * @param colorMap The color map (not used here).
   * @param topleft The left upper corner of the view.
   * @param bottomright The right bottom corner of the view.
   * @param d1 Virtual screen width dimension index
   *           (either x, y, z or <code>TIME</code>).
   * @param d2 Virtual screen height dimension index
   *           (either x, y, z or <code>TIME</code>).
   * @param screenWidth The desired screen width of the result.
   * @param screenHeight The desired screen height of the result.
   * @see ColorMap
   */
  public void getSlice(Graphics2D g, ColorMap colorMap, double[] topleft, double[] bottomright,
                       int d1, int d2, int screenWidth, int screenHeight) {
    // The status is compared by identity with the DownloadStatus constants.
    Object status = m_downloader.drawSlice(g, this, topleft, bottomright,
                                           d1, d2, screenWidth, screenHeight);
    
    if (status == DownloadStatus.STATUS_NEED_DOWNLOAD)
      addImageQueue(topleft, bottomright, d1, d2, screenWidth, screenHeight);
  }
  
  /**
   * Null dim and step sizes mark this as a source without a voxel grid.
   */
  public int[] getDimSize() {
    return null;
  }
  
  public double[] getStepSize() {
    return null;
  }
  
  public double[] getOrigin() {
    return m_downloader.getOrigin();
  }
  
  public double[] getRealSize() {
    return m_downloader.getRealSize();
  }
  
  public String getName() {
    return (String) getProperty(SliceSource.NAME);
  }
  
  public void setName(String name) {
    setProperty(SliceSource.NAME, name);
  }
  
  public String getDescription() {
    return (String) getProperty(SliceSource.DESCRIPTION);
  }
  
  public void setDescription(String name) {
    setProperty(SliceSource.DESCRIPTION, name);
  }
  
  /**
   * The internal array is returned, so a caller's changes affect this source.
   */
  public boolean[] getFlip() {
    return m_flip;
  }
  
  public void addPropertyChangeListener(PropertyChangeListener l) {
    m_propSupport.addPropertyChangeListener(l);
  }
  
  public void removePropertyChangeListener(PropertyChangeListener l) {
    m_propSupport.removePropertyChangeListener(l);
  }
  
  /**
   * With a null old value the event always fires, even for repeated notifications.
   */
  public void fireDataChanged() {
    m_propSupport.firePropertyChange(SliceSource.PROP_DATA, null, this);
  }
}
