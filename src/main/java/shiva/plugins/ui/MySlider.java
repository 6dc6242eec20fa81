/*
 * Draws a slider made of an optional sunken track and a triangular thumb, and lets the user drag
 * the thumb to move an integer value between a minimum and a maximum, optionally in reverse. A
 * mouse press inside the thumb records the pointer. Each drag then turns the movement since that
 * record into a step proportional to max minus min over the track length, clamps it, and passes it
 * to the single change listener with the adjusting flag set. Releasing clears the record and, if a
 * drag moved the value, fires once more with the flag cleared. The value, range and orientation
 * setters only store fields and do not repaint.
 */
package shiva.plugins.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The main difference between this class and the standard JSlider is that
 * this slider allows the track to be inverted.
 *
 * @see javax.swing.JSlider
 */
public class MySlider extends JComponent {
  //---------------------------------------------------------- class fields
  private static final Insets  TRACK_INSETS_HORZ = new Insets(0, 15, 0, 15);
  private static final Insets  TRACK_INSETS_VERT = new Insets(10, 0, 10, 0);
  /**
   * The thumb rectangles start at minus half their length along the track, so once translated to a
   * value position they are centred on it.
   */
  private static final Rectangle THUMB_RECT_HORZ = new Rectangle(-5, 0, 10, 15);
  private static final Rectangle THUMB_RECT_VERT = new Rectangle(0, -5, 15, 10);
  /**
   * Length along the track axis used by getPreferredSize. The cross axis keeps its minimum size.
   */
  private static final int PREFERRED_LENGTH = 150;
  
  //---------------------------------------------------------- instance fields
  private int m_orient;
  /**
   * When true, the maximum sits at the left or top, and drag movement is negated.
   */
  private boolean m_inverted;
  /**
   * When true, the thumb sits at the top or left edge and points the other way. Otherwise it sits
   * at the bottom or right.
   */
  private boolean m_thumbFlipped;
  private int m_value;
  
  private int m_max;
  private int m_min;
  /**
   * Inner limits that only dragging respects. Each one takes effect only when it is above zero, so
   * 0 and the constructor's -1 both mean no limit.
   */
  private int m_lowExtent;
  private int m_highExtent;
  
  private boolean m_paintTrack;
  /**
   * Set by a drag and cleared on release, so listeners can use getValueIsAdjusting to tell interim
   * changes from the final one.
   */
  private boolean m_adjustingValue;
  
  private Insets  m_trackInsets;
  private Rectangle m_thumbRect;
  
  private ChangeListener m_changeListener;
  
  /**
   * Pointer position at the press or at the last applied step. Null means no drag is in progress,
   * so drags that start outside the thumb are ignored.
   */
  private int[]     m_prevPointer;
  
  private MouseListener m_mouseListener = new MouseListener() {
    public void mouseClicked(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {
      if(!isEnabled())
        return;
      int x = e.getX();
      int y = e.getY();
      if(getThumbRect().contains(x,y))
        m_prevPointer = new int[]{x,y};
    }
    public void mouseReleased(MouseEvent e) {
      if(!isEnabled())
        return;
      m_prevPointer = null;
      // Fires only if a drag actually changed the value, so a plain click on the thumb sends no
      // notification.
      if(m_adjustingValue) {
        m_adjustingValue = false;
        fireValueChanged();
      }
    }
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
  };
  private MouseMotionListener m_dragListener = new MouseMotionListener() {
    public void mouseMoved(MouseEvent e) {}
    public void mouseDragged(MouseEvent e) {
      if(!isEnabled())
        return;
      
      if(m_prevPointer==null)
        return;
      
      int x = e.getX();
      int y = e.getY();
      
      Insets trackInsets = getTrackInsets();
      
      int delta;
      int range;
      Dimension size = getSize();
      if(m_orient==SwingConstants.HORIZONTAL) {
        delta = x-m_prevPointer[0];
        range = size.width-trackInsets.left-trackInsets.right;
      } else {
        delta = y-m_prevPointer[1];
        range = size.height-trackInsets.top-trackInsets.bottom;
      }
      if(m_inverted)
        delta = -delta;
      // Integer division truncates. With a track of 120 pixels over 0..65535, each pixel is worth
      // 546. Over 0..10, a one-pixel move gives 0 and returns early without re-recording the
      // pointer, so movement accumulates until it reaches 12 pixels, which gives one step.
      int value = m_value+delta*(m_max-m_min)/range;
      
      if(value==m_value)
        return;
      
      if(value>m_max)
        value = m_max;
      
      if(value<m_min)
        value = m_min;
      
      // The extents are applied after the range clamp, so a positive extent narrows the reachable
      // range further.
      if(m_highExtent>0 && value>m_highExtent)
        value = m_highExtent;
      
      if(m_lowExtent>0 && value<m_lowExtent)
        value = m_lowExtent;
      
      m_value = value;
      // The pointer is re-recorded only after an applied step, so the remainder of a truncated
      // step is dropped. For example, 15 pixels over 0..10 gives 1, and the extra 3 pixels are
      // lost.
      m_prevPointer = new int[]{x, y};
      m_adjustingValue = true;
      fireValueChanged();
    }
  };
  
  //-------------------------------------------------------------- MySlider
  /** Creates a new instance of MySlider */
  public MySlider(int orient, int min, int max, int value) {
    m_orient = orient;
    m_min = min;
    m_max = max;
    m_value = value;
    m_lowExtent = -1;
    m_highExtent = -1;
    
    // Any orientation other than HORIZONTAL is laid out and dragged as vertical.
    if(orient==SwingConstants.HORIZONTAL) {
      m_thumbRect = THUMB_RECT_HORZ;
      m_trackInsets = TRACK_INSETS_HORZ;
    } else {
      m_thumbRect = THUMB_RECT_VERT;
      m_trackInsets = TRACK_INSETS_VERT;
    }
    
    addMouseListener(m_mouseListener);
    addMouseMotionListener(m_dragListener);
  }
  
  //------------------------------------------ javax.swing.JComponent methods
  public Dimension getMinimumSize() {
    Insets insets = getInsets();
    Insets trackInsets = m_trackInsets;
    Rectangle thumb = m_thumbRect;
    
    // The minimum is the border plus the track insets plus the thumb size on each axis.
    return new Dimension(insets.left+insets.right+trackInsets.left
                         +trackInsets.right+thumb.width,
                         insets.top+insets.bottom+trackInsets.top
                         +trackInsets.bottom+thumb.height);
  }
  
  public Dimension getPreferredSize() {
    Dimension d = getMinimumSize();
    
    if(m_orient==SwingConstants.HORIZONTAL)
      return new Dimension(PREFERRED_LENGTH, d.height);
    else
      return new Dimension(d.width, PREFERRED_LENGTH);
  }
  
  //--------------------------------------------------------- thumb and track
  /**
   * Gets the component rectangle of the thumb.
   *
   * @return a rectangle, the coordinates are relative to this component
   */
  public Rectangle getThumbRect() {
    Insets insets = getThumbInsets();
    // The copy keeps the shared static rectangle from being translated.
    Rectangle r = new Rectangle(m_thumbRect);
    
    int value = m_value;
    Dimension size = getSize();
    if(m_orient==SwingConstants.HORIZONTAL) {
      int range = size.width-insets.left-insets.right;
      // For example, width 150 with no border gives range 120, and value 32768 of 0..65535 gives
      // transX 15+60=75. An inverted track runs from the maximum.
      int transX = insets.left+(m_inverted? m_max-value : value-m_min)*range/(m_max-m_min);
      int transY;
      if(m_thumbFlipped)
        transY = insets.top;
      else
        transY = size.height-insets.bottom-r.height-1;
      r.translate(transX, transY);
    } else {
      int range = size.height-insets.top-insets.bottom;
      // The vertical value grows downward, or upward when inverted.
      int transY = insets.top+(m_inverted? m_max-value : value-m_min)*range/(m_max-m_min);
      int transX;
      if(m_thumbFlipped)
        transX = insets.left;
      else
        transX = size.width-insets.right-r.width-1;
      r.translate(transX, transY);
    }
    
    return r;
  }
  
  public Insets getTrackInsets() {
    return m_trackInsets;
  }
  
  public void setTrackInsets(Insets insets) {
    m_trackInsets = insets;
  }
  
  /**
   * Gets the area where the thumb can move within.
   */
  public Insets getThumbInsets() {
    Insets bound = getInsets();
    Insets track = m_trackInsets;
    return new Insets(track.top+bound.top, track.left+bound.left, track.bottom+bound.bottom, track.right+bound.right);
  }
  
  /**
   * No background is filled. The thumb is painted last so it lies over the track.
   */
  protected void paintComponent(Graphics g) {
    paintTrack(g);
    paintLabels(g);
    paintThumb(g);
  }
  
  private void paintThumb(Graphics g) {
    Rectangle r = getThumbRect();
    
    int top = r.y;
    int bottom = r.y+r.height;
    int left = r.x;
    int right = r.x+r.width;
    
    if(m_orient==SwingConstants.HORIZONTAL) {
      // Two passes draw a two-pixel outline. Lit edges are white and shaded edges gray, giving a
      // triangle whose point lies at the middle of the edge facing away from the flat side.
      int m = r.x+r.width/2;
      if(!m_thumbFlipped)
        for(int i = 0; i<2; i++) {
          g.setColor(Color.white);
          g.drawLine(m, bottom-i, left+i, top+i);
          g.drawLine(left+i, top+i, right-i, top+i);
          g.setColor(Color.gray);
          g.drawLine(m, bottom-i, right-i, top+i);
        }
      else
        for(int i = 0; i<2; i++) {
          g.setColor(Color.gray);
          g.drawLine(left+i, bottom-i, right-i, bottom-i);
          g.drawLine(m, top+i, right-i, bottom-i);
          g.setColor(Color.white);
          g.drawLine(m, top+i, left+i, bottom-i);
        }
    } else {
      int m = r.y+r.height/2;
      if(!m_thumbFlipped)
        for(int i = 0; i<2; i++) {
          g.setColor(Color.white);
          g.drawLine(right-i, m, left+i, top+i);
          g.drawLine(left+i, top+i, left+i, bottom-i);
          g.setColor(Color.gray);
          g.drawLine(right-i, m, left+i, bottom-i);
        }
      else
        for(int i = 0; i<2; i++) {
          g.setColor(Color.gray);
          g.drawLine(right-i, top+i, right-i, bottom-i);
          g.drawLine(left+i, m, right-i, bottom-i);
          g.setColor(Color.white);
          g.drawLine(left+i, m, right-i, top+i);
        }
    }
  }
  
  private void paintTrack(Graphics g) {
    // The track is off by default and appears only after setPaintTrack(true).
    if(!m_paintTrack)
      return;
    
    Insets insets = getThumbInsets();
    Dimension size = getSize();
    
    g.setColor(Color.LIGHT_GRAY);
    // Passing false to draw3DRect gives a sunken look. The rectangle spans the area between the
    // thumb insets.
    g.draw3DRect(insets.left, insets.top,
                 size.width-insets.left-insets.right,
                 size.height-insets.top-insets.bottom, false);
  }
  
  private void paintLabels(Graphics g) {}
  
  //---------------------------------------------------------- public methods
  public int getLowExtent() {
    return m_lowExtent;
  }
  
  /**
   * Changing an extent does not move the current value. Only later drags are limited.
   */
  public void setLowExtent(int extent) {
    m_lowExtent = extent;
  }
  
  public int getHighExtent() {
    return m_highExtent;
  }
  
  public void setHighExtent(int extent) {
    m_highExtent = extent;
  }
  
  /**
   * @return true if dragging the thumb changes the value in the reverse
   * direction.
   */
  public boolean getInverted() {
    return m_inverted;
  }
  
  public void setInverted(boolean b) {
    m_inverted = b;
  }
  
  public int getMaximum() {
    return m_max;
  }
  
  /**
   * These setters neither re-clamp the value nor repaint. The maximum must differ from the
   * minimum, since getThumbRect and dragging divide by their difference.
   */
  public void setMaximum(int max) {
    m_max = max;
  }
  
  public int getMinimum() {
    return m_min;
  }
  
  public void setMinimum(int min) {
    m_min = min;
  }
  
  public int getOrientation() {
    return m_orient;
  }
  
  public void setOrientation(int orient) {
    m_orient = orient;
  }
  
  public int getValue() {
    return m_value;
  }
  
  /**
   * This sets the value with no clamping, no listener call and no repaint.
   */
  public void setValue(int value) {
    m_value = value;
  }
  
  public boolean getThumbFlipped() {
    return m_thumbFlipped;
  }
  
  public void setThumbFlipped(boolean b) {
    m_thumbFlipped = b;
  }
  
  public boolean getPaintTrack() {
    return m_paintTrack;
  }
  
  public void setPaintTrack(boolean b) {
    m_paintTrack = b;
  }
  
  //----------------------------------------------------------- MySlider API
  private void fireValueChanged() {
    if(m_changeListener!=null)
      m_changeListener.stateChanged(new ChangeEvent(this));
    // The repaint follows every change, so the thumb tracks the drag.
    repaint();
  }
  
  public boolean getValueIsAdjusting() {
    return m_adjustingValue;
  }
  
  /**
   * There is a single listener slot, so this replaces any earlier listener.
   */
  public void setChangeListener(ChangeListener l) {
    m_changeListener = l;
  }
  
  /**
   * A demo frame showing a horizontal slider over 0..65535 with a titled border.
   */
  public static void main(String[] args) {
    JFrame f = new JFrame();
    f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    Container c = f.getContentPane();
    new ImageIcon(ClassLoader.getSystemResource("shiva/resources/icons/shiva.gif"));
    MySlider slider = new MySlider(SwingConstants.HORIZONTAL, 0, 65535, 0);
    slider.setBorder(BorderFactory.createTitledBorder("Good"));
    c.add(slider, BorderLayout.CENTER);
    f.pack();
    f.setLocationRelativeTo(null);
    f.setVisible(true);
  }
}
