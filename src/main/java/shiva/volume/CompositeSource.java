/*
 * Merges an ordered list of layers into one virtual volume and draws its slices. computeInfo
 * combines the geometry of every layer's source into cached origin, real size, step size and
 * dimension arrays, which the getters copy and the two slice methods read. addLayer, removeLayer
 * and the move methods build a new Vector and then swap the reference, so readers that took a
 * local reference keep iterating over a stable list. Each added layer gets a property listener
 * that turns its changes into Shiva events sent out through the private dispatcher. computeInfo
 * must run after the layer set changes, because drawing indexes m_dimSize and m_dynamicSize
 * directly.
 */
package shiva.volume;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import shiva.event.ShivaCenterChangedEvent;
import shiva.event.ShivaDataChangedEvent;
import shiva.event.ShivaDimensionChangedEvent;
import shiva.event.ShivaDispatcher;
import shiva.event.ShivaDispatcherImpl;
import shiva.event.ShivaEvent;
import shiva.event.ShivaLayerEvent;
import shiva.event.ShivaListener;
import shiva.io.Document;
import shiva.sliceview.colormaps.ColorMap;

/**
 * A composite source is a collection of layers. Composite
 * sources represent something that layers can be used on.
 */
public class CompositeSource extends Document implements ShivaDispatcher {
  /**
   * Sample count given to any axis whose grid cannot come from a single regular source; that
   * axis's step size then becomes real size divided by 300.
   */
  public static final int DYNAMIC_SIZE = 300;
  public static final String DISABLED_SRC = "disabledSRC";
  
  /**
   * Returned by getSlice while there are no layers.
   */
  private static final Image EMPTY_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
  /**
   * A 1x1x1x1 volume with unit steps, whose geometry is reported while the composite has no
   * layers.
   */
  private static final VolumeBuffer EMPTY_VOLUME;
  static {
    VolumeInfo volumeInfo = new VolumeInfo();
    volumeInfo.dimSize = new int[] { 1, 1, 1, 1 };
    volumeInfo.stepSize = new double[] { 1, 1, 1, 1 };
    
    EMPTY_VOLUME = new VolumeBuffer(new DataBufferByte(1),
                                                   volumeInfo,
                                                   new Hashtable());
  }
  
  /**
   * Readers copy this reference into a local variable before iterating, so a replacement made
   * during the loop does not affect it.
   */
  private List m_layers; // This is unsynchronized because we make copy-on-write
  /**
   * One flag per spatial axis; when true, the axis size was synthesised as DYNAMIC_SIZE, and a
   * highResolution drawSlice may then render at full screen size instead of at the sample count.
   */
  private boolean[] m_dynamicSize;
  private double[] m_realSize;
  private double[] m_stepSize;
  private int[] m_dimSize;
  private double[] m_origin;
  private Color m_bgColor;
  private final ShivaDispatcherImpl m_dispatcher;
  
  
  /**
   * Attached in addLayer and detached in removeLayer. PROP_DATA only forwards a data event with
   * the new value as talker, while PROP_LAYER first fires a layer event.
   */
  private final PropertyChangeListener m_layerPropertyChangeListener = new PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent e) {
      if (SliceSource.PROP_DATA.equals(e.getPropertyName())) {
        fireDataChanged(e.getNewValue());
      } else if (CompositeLayer.PROP_LAYER.equals(e.getPropertyName())) {
        fireLayersChanged();
        fireDataChanged(e.getNewValue());
      }
    }    
  };

  /**
   * Creates a new CompositeSource.
   * @param name The name of the CompositeSource.
   */
  public CompositeSource(String name) {
    // The name is stored in this property table under SliceSource.NAME.
    super(new Hashtable());
    setName(name);
    m_layers = new Vector();
    
    m_dispatcher = new ShivaDispatcherImpl();
    // With no layers yet, this fills the geometry from EMPTY_VOLUME.
    computeInfo();
  }
  
  /**
   * Regular sources define a reference grid from the first of them, and later ones widen its
   * bounds; draw sources only add extents, which are merged afterwards. Any axis that ends up
   * marked dynamic gets DYNAMIC_SIZE samples.
   */
  public void computeInfo() {
    int size = m_layers.size();
    double[] realSize;
    double[] origin;
    double[] stepSize;
    int[] dimSize;
    
    if (size == 0) {
      // Empty case: no axis is dynamic, and the geometry mirrors EMPTY_VOLUME.
      m_dynamicSize = new boolean[3];
      m_realSize = EMPTY_VOLUME.getRealSize();
      m_stepSize = EMPTY_VOLUME.getStepSize();
      m_dimSize = EMPTY_VOLUME.getDimSize();
      m_origin = EMPTY_VOLUME.getOrigin();
      return;
    }
    
    boolean[] dynamic = new boolean[3];
    origin = null;
    double[] newRealSize;
    double[] newStart;
    realSize = null;
    stepSize = null;
    dimSize = null;
    
    double[] drawSourceMin = null;
    double[] drawSourceMax = null;
    
    for (Iterator iter = m_layers.iterator();  iter.hasNext();) {
      CompositeLayer layer = (CompositeLayer) iter.next();
      SliceSource src = layer.getSource();
      newRealSize = src.getRealSize();
      newStart = layer.getOrigin();
      
      // Draw sources give no grid, so only their extents are gathered into a separate bounding
      // box; for example, origin 10 and size 5 give the box [10, 15] on that axis.
      if (src instanceof DrawSource) {
        if (drawSourceMin == null) {
          drawSourceMin = new double[4];
          drawSourceMax = new double[4];
          for(int i = 0; i < 3; i++) {
            drawSourceMin[i] = newStart[i];
            drawSourceMax[i] = newStart[i] + newRealSize[i];
          }
        } else {
          for(int i = 0; i < 3; i++) {
            if (drawSourceMin[i] > newStart[i]) drawSourceMin[i] = newStart[i];
            if (drawSourceMax[i] < (newStart[i] + newRealSize[i]))
              drawSourceMax[i] = newStart[i] + newRealSize[i];
          }
        }
        
      } else {
        int[] newDimSize = src.getDimSize();
        double[] newStepSize = src.getStepSize();
        
        // The first regular source becomes the reference. An axis turns dynamic once a later
        // source differs from it in dimension size, step size or origin there, or lacks one of
        // those values.
        if (realSize == null) {
          realSize = newRealSize;
          origin = newStart;
          stepSize = newStepSize;
          dimSize = newDimSize;
        } else {
          // set dynamic flags
          for (int i = 0; i < 3; i++)
            if (!dynamic[i])
              if ((dimSize == null || newDimSize == null || dimSize[i] != newDimSize[i])
                  || (stepSize == null || newStepSize == null || stepSize[i] != newStepSize[i])
                  || (origin == null || newStart == null || origin[i] != newStart[i]))
                dynamic[i] = true;
          
          // compute real size
          for (int i = 0; i < 3; i++) {
            // This step extends the near edge. Example: origin 0 and size 100, then a source
            // starting at -20 with size 50, gives origin -20 and size 120; the far-edge test 100 <
            // 30 then fails, so the size stays 120.
            if (newStart[i] < origin[i]) {
              realSize[i] += origin[i] - newStart[i];
              origin[i] = newStart[i];
            }
            
            // This step extends the far edge. Example: origin 0 and size 100, with a source at 50
            // of size 80, gives 100 < 130, so the size becomes 130.
            if (realSize[i] + origin[i] < newRealSize[i] + newStart[i])
              realSize[i] = newRealSize[i] + newStart[i] - origin[i];
          }
        }
      }
    }
    
    // With no regular source, the draw box becomes the whole extent and all three axes turn
    // dynamic. Otherwise an axis turns dynamic only where the box sticks out past the regular
    // bounds.
    if (drawSourceMin != null) {
      if (origin == null) {
        origin = drawSourceMin;
        realSize = new double[4];
        for(int i = 0; i < 3; i++) {
          realSize[i] = drawSourceMax[i] - drawSourceMin[i];
          dynamic[i] = true;
        }
      } else {
        for(int i = 0; i < 3; i++) {
          if (drawSourceMin[i] < origin[i]) {
            realSize[i] += origin[i] - drawSourceMin[i];
            origin[i] = drawSourceMin[i];
            dynamic[i] = true;
          }
          if (realSize[i] + origin[i] < drawSourceMax[i]) {
            realSize[i] = drawSourceMax[i] - origin[i];
            dynamic[i] = true;
          }
        }
      }
    }
    
    // A missing piece forces all three axes dynamic; with only draw sources dimSize is still null
    // here, so this always applies to them.
    if (origin == null || dimSize == null || realSize == null)
      dynamic = new boolean[] { true, true, true };
    
    // The fourth entry, 1, stands for a single time step.
    if (dimSize == null)
      dimSize = new int[] { DYNAMIC_SIZE, DYNAMIC_SIZE, DYNAMIC_SIZE, 1 };
    
    // draw sources alone provide no step size
    if (stepSize == null)
      stepSize = new double[4];
    
    // Only the three spatial axes are resized. Example: a dynamic axis with real size 150 gets 300
    // samples of step 0.5.
    for (int i = 0; i < 3; i++)
      if (dynamic[i] || dimSize[i] <= 0) {
        dynamic[i] = true;
        dimSize[i] = DYNAMIC_SIZE;
        stepSize[i] = realSize[i] / (double)dimSize[i];
      }
    
    m_dynamicSize = dynamic;
    m_realSize = realSize;
    m_stepSize = stepSize;
    m_dimSize = dimSize;
    m_origin = origin;
  }

  /** 
   * Adds a layer to this composite source.
   *  */
  public void addLayer(CompositeLayer layer) {
    // Null and already-present layers are ignored silently.
    if (layer == null || m_layers.contains(layer)) return;
    
    float level = layer.getLevel();
    layer.addPropertyChangeListener(m_layerPropertyChangeListener);
    Vector list = new Vector(m_layers.size() + 1);
    list.addAll(m_layers);
    boolean inserted = false;
    
    // for now we just assume ordered list :)
    for (int i = list.size()-1; i >= 0; i--) {
      CompositeLayer o = (CompositeLayer) list.get(i);
      float thisLevel = o.getLevel();
      if (thisLevel <= level) {
        inserted = true;
        list.insertElementAt(layer, i+1);
        break;
      }
    }
    
    // A level below every existing layer goes to the front.
    if (!inserted) list.insertElementAt(layer, 0);
    m_layers = list;
    // No event is fired here; holders call layerChangeFinished after a batch of additions.
    computeInfo();
    setDirty(true);
  }
  
  /**
   * Holders of this source should call this whenever
   * several changes were done with layers.
   */
  public void layerChangeFinished() {
    // Order of events: layer event first, then data, then dimension.
    fireLayersChanged();
    fireDataChanged();
    fireDimensionChanged();
  }
  
  /**
   * Holders of this source should call this whenever the
   * layers attached to this source changed.
   */
  public void fireLayersChanged() {
    fireShivaEvent(new ShivaLayerEvent(this));
  }
  
  /**
   * Holders of this source should call this whenever some
   * data changed so an update is necessary.
   */
  public void fireDataChanged() {
    fireShivaEvent(new ShivaDataChangedEvent(this, this));
  }
  
  /**
   * Holders of this source should call this whenever some
   * data changed so an update is necessary.
   */
  public void fireDataChanged(Object talker) {
    // The talker is the originator; the layer listener passes the property's new value.
    fireShivaEvent(new ShivaDataChangedEvent(talker, this));
  }
  
  /**
   * Holders of this source should call this whenever the
   * dimension of this source are changed.
   */
  public void fireDimensionChanged() {
    fireShivaEvent(new ShivaDimensionChangedEvent(this));
  }
  
  /**
   * Holders of this source should call this whenever the
   * center of this source is changed.
   */
  public void fireCenterChanged(double[] center) {
    fireShivaEvent(new ShivaCenterChangedEvent(this, this, center));
  }
  
  /**
   * Holders of this source should call this whenever the
   * center of this source is changed.
   */
  public void fireCenterChanged(Object talker, double[] center) {
    fireShivaEvent(new ShivaCenterChangedEvent(talker, this, center));
  }
  
  /**
   * Uses the same SliceSource.NAME key that slice sources use for their names.
   */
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
   * Returns a four-entry copy, so callers cannot alter the cached geometry; the other getters
   * below follow the same pattern.
   */
  public int[] getDimSize() {
    if (m_layers.size() == 0)
      return EMPTY_VOLUME.getDimSize();
    
    int[] tmp = new int[4];
    int[] dimSize = m_dimSize;
    for (int i = 0; i < 4; i++) tmp[i] = dimSize[i];
    return tmp;
  }
  
  public double[] getRealSize() {
    if (m_layers.size() == 0)
      return EMPTY_VOLUME.getRealSize();
    
    double[] realSize = m_realSize;
    double[] tmp = new double[4];
    for (int i = 0; i < 4; i++) tmp[i] = realSize[i];
    return tmp;
  }
  
  public double[] getOrigin() {
    if (m_layers.size() == 0)
      return EMPTY_VOLUME.getOrigin();
    
    double[] origin = m_origin;
    double[] tmp = new double[4];
    for (int i = 0; i < 4; i++) tmp[i] = origin[i];
    return tmp;
  }
  
  public double[] getStepSize() {
    if (m_layers.size() == 0)
      return EMPTY_VOLUME.getStepSize();
    
    double[] stepSize = m_stepSize;
    double[] tmp = new double[4];
    for (int i = 0; i < 4; i++) tmp[i] = stepSize[i];
    return tmp;
  }
  
  public int size() {
    return m_layers.size();
  }
  
  /**
   * Indices at or past the end yield null.
   */
  public CompositeLayer getLayer(int i) {
    List list = m_layers;
    if (i < list.size()) return (CompositeLayer) list.get(i);
    return null;
  }
  
  /**
   * Matches by identity and returns the first hit.
   */
  public CompositeLayer getLayer(SliceSource src) {
    CompositeLayer layer;
    for (Iterator i = m_layers.iterator();  i.hasNext();) {
      layer = (CompositeLayer) i.next();
      if (layer.getSource() == src) return layer;
    }
    return null;
  }
  
  public int indexOf(CompositeLayer layer) {
    return m_layers.indexOf(layer);
  }
  
  /**
   * Returns true when nothing was removed (null layer, empty list or absent layer) and false after
   * a removal, which also recomputes geometry and fires all three events.
   */
  public boolean removeLayer(CompositeLayer layer) {
    List oldLayers = m_layers;
    if (layer == null || oldLayers.size() == 0 || !oldLayers.contains(layer))
      return true;
    
    Vector layers = new Vector(m_layers);
    
    layer.removePropertyChangeListener(m_layerPropertyChangeListener);
    layers.remove(layer);
    m_layers = layers;
    layer = null;
    computeInfo();
    setDirty(true);

    // notify handlers for complete rebuild
    layerChangeFinished();
    
    return false;
  }
  
  public Color getBGColor() {
    return m_bgColor;
  }
  
  public void setBGColor(Color color) {
    m_bgColor = color;
  }
  
  /**
   * The image is capped at the composite's sample counts along d1 and d2, then cleared to
   * transparent, and each layer is asked to paint into it in list order, which is ascending level.
   */
  public Image getSlice(ColorMap colorModel, double[] topleft, double[] bottomright,
                            int d1, int d2, int screenWidth, int screenHeight,
                            boolean supportTransparency, Object observer) {
    List layers = m_layers;
    if (layers.size() == 0) return EMPTY_IMAGE;

    // Example: a request 800 pixels wide on an axis with 256 samples yields a 256-pixel-wide
    // image.
    if (screenWidth > m_dimSize[d1]) screenWidth = m_dimSize[d1];
    if (screenHeight > m_dimSize[d2]) screenHeight = m_dimSize[d2];

    BufferedImage image = new BufferedImage(screenWidth, screenHeight,
                                            BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    g.setBackground(new Color(0, 0, 0, 0));
    g.clearRect(0, 0, screenWidth, screenHeight);
    
    CompositeLayer c;
    for (Iterator i = layers.iterator();  i.hasNext();) {
      c = (CompositeLayer) i.next();
      c.getSlice(g, topleft, bottomright, d1, d2, screenWidth, screenHeight, observer);
    }

    return image;
  }

  public void drawSlice(Graphics g,
                        double[] topleft,
                        double[] bottomright,
                        int d1, int d2,
                        int left, int top,
                        int screenWidth, int screenHeight,
                        ImageObserver observer,
                        boolean highResolution) {
    List layers = m_layers;
    
    // With no layers, the target area is filled with the background colour, or black if none is
    // set.
    if (layers.size() == 0) {
      if (m_bgColor != null) g.setColor(m_bgColor);
      else g.setColor(Color.black);
      g.fillRect(left, top, screenWidth, screenHeight);
      return;
    }

    int imageWidth = screenWidth;
    int imageHeight = screenHeight;
    
    // The image is capped at the sample counts unless highResolution is set and at least one of
    // the two axes is dynamic. With the cap, an 800x600 request over 256x256 samples renders
    // 256x256 and is stretched by drawImage.
    if (!highResolution || (!m_dynamicSize[d1] && !m_dynamicSize[d2])) {
      if (screenWidth > m_dimSize[d1]) imageWidth = m_dimSize[d1];
      if (screenHeight > m_dimSize[d2]) imageHeight = m_dimSize[d2];
    }
        
    BufferedImage image = new BufferedImage(imageWidth, imageHeight,
                                            BufferedImage.TYPE_INT_RGB);
    Graphics2D imageG = image.createGraphics();
    
    // Without a background colour, the RGB image starts black.
    if (m_bgColor != null) {
      imageG.setColor(m_bgColor);
      imageG.fillRect(0, 0, imageWidth, imageHeight);
    }
    
    CompositeLayer c;
    for (Iterator i = layers.iterator();  i.hasNext();) {
      c = (CompositeLayer) i.next();
      c.getSlice(imageG, topleft, bottomright, d1, d2, imageWidth, imageHeight, observer);
    }
    
    imageG.dispose();

    // Drawing failures are printed rather than passed on to the caller.
    try {
      g.drawImage (image, left, top, screenWidth, screenHeight, null);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * Returns true when no move happens (null layer, absent layer, last layer, or level below the
   * next layer's) and false after swapping with the next layer. Since addLayer keeps levels
   * ascending, a layer can in practice pass only a neighbour of equal level.
   */
  public boolean moveLayerUp(CompositeLayer layer) {
    List oldLayers = m_layers;

    if (layer == null) return true;
    int index = oldLayers.indexOf(layer);
    if (index < 0 || index == oldLayers.size()-1) return true;
    
    float level = layer.getLevel();
    float upLevel = ((CompositeLayer)oldLayers.get(index + 1)).getLevel();
    if (level < upLevel) return true;
    
    Vector layers = new Vector(m_layers);
    layers.remove(layer);
    layers.add(index + 1, layer);
    m_layers = layers;
    fireLayersChanged();
    fireDataChanged();
    return false;
  }
  
  /**
   * Mirror of moveLayerUp: it returns true unless the layer can swap with a previous layer of
   * equal or higher level.
   */
  public boolean moveLayerDown(CompositeLayer layer) {
    List oldLayers = m_layers;
        
    if (layer == null) return true;
    int index = oldLayers.indexOf(layer);
    if (index <= 0) return true;
        
    float level = layer.getLevel();
    float downLevel = ((CompositeLayer)oldLayers.get(index - 1)).getLevel();
    if (level > downLevel) return true;
        
    Vector layers = new Vector(m_layers);
    layers.remove(layer);
    layers.add(index-1, layer);
    m_layers = layers;
    fireLayersChanged();
    fireDataChanged();
    return false;
  }

  /**
   * Each call toggles every layer's flip on dim; the flip argument is not read.
   */
  public void setFlip(int dim, boolean flip) {
    for (Iterator i = m_layers.iterator();  i.hasNext();) {
      CompositeLayer layer = (CompositeLayer) i.next();
      layer.setFlip(dim, !layer.getFlip(dim));
    }    
  }

  /**
   * The composite keeps no flip state of its own; flips live on the individual layers.
   */
  public boolean getFlip(int dim) {
    return false;
  }
  
  /**************************************************************************/
  /*                          Event Handling                                */
  /**************************************************************************/
  
  public void addShivaListener(ShivaListener listener) {
    // Listeners are kept by the dispatcher created in the constructor, and every fire method goes
    // out through fireShivaEvent.
    m_dispatcher.addShivaListener(listener);
  }

  public void removeShivaListener(ShivaListener listener) {
    m_dispatcher.removeShivaListener(listener);
  }
  
  public void fireShivaEvent(ShivaEvent msg) {
    m_dispatcher.fireShivaEvent(msg);
  }
}
