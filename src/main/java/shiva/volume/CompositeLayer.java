/*
 * Wraps one slice source as a drawable layer with a colour map, a composite action, per-axis
 * flips, an origin and a real size. getSlice shifts the requested view into source coordinates and
 * clamps it to the source extent. It then mirrors flipped axes, fetches the slice from a
 * VolumeBuffer, places it on the screen, filters it and draws it; DrawSource sources draw
 * themselves instead. getPixel and setPixel use the same origin-and-flip mapping for single
 * positions. Source property events reach this layer's listeners through one forwarding listener,
 * which is attached to the source only while the layer has listeners.
 */
package shiva.volume;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;

import shiva.sliceview.colormaps.ColorMap;
import shiva.sliceview.imagepipe.CompositeAction;
import shiva.sliceview.imagepipe.ImageOp;
import shiva.util.VolumeBufferUtils;

public class CompositeLayer
{
	/**
	 * Property name used by fireLayerPropertyChanged, whose new value is this layer.
	 */
	public static final String PROP_LAYER = "propLayer";

	private SliceSource m_src;
	/**
	 * Buffer type of a VolumeBuffer source, or DataBuffer.TYPE_UNDEFINED otherwise; the colour map
	 * uses it to choose its image filter.
	 */
	private int m_dataType;
	private ColorMap m_colorMap;

	private ImageOp m_imageOp;

	private CompositeAction m_compositeAction;

	/**
	 * Indexed by axis, with index 3 holding time; getOrigin copies four entries, so the origin
	 * needs at least four.
	 */
	private double m_realSize[];
	private double m_origin[];

	private float m_level; 

	/**
	 * One mirror flag per spatial axis; a flipped coordinate p becomes realSize - p.
	 */
	private boolean m_flip[] = new boolean[3];

	private final HashMap m_properties = new HashMap();

	// Property change
	private PropertyChangeSupport m_propSupport = new PropertyChangeSupport(this);
	/**
	 * Re-fires each source event through this layer's support, so listeners see this layer as the
	 * event source.
	 */
	private final PropertyChangeListener m_propListener = new PropertyChangeListener()
	{
		public void propertyChange(PropertyChangeEvent e)
		{
			m_propSupport.firePropertyChange(
					e.getPropertyName(),
					e.getOldValue(),
					e.getNewValue());
		}
	};

	/**
	 * No listeners exist yet, so setSourceInternal does not attach the forwarder here.
	 */
	public CompositeLayer(SliceSource src, ColorMap colorMap, CompositeAction action)
	{
		m_colorMap = colorMap;
		m_compositeAction = action;
		setSourceInternal(src);
	}

	public void setSource(SliceSource src)
	{
		setSourceInternal(src);
	}

	private void setSourceInternal(SliceSource src)
	{
		// Moves the forwarder from the old source to the new one while anyone listens.
		if (m_src != null)
		{
			m_src.removePropertyChangeListener(m_propListener);
		}
		m_src = src;
		if (m_propSupport.hasListeners(null))
		{
			m_src.addPropertyChangeListener(m_propListener);
		}
		// The arrays are stored as the source returns them, not copied.
		m_realSize = src.getRealSize();
		m_origin = src.getOrigin();

		if (src instanceof VolumeBuffer)
		{
			m_dataType = ((VolumeBuffer)m_src).getBufferType();
		}
		else
		{
			// default data type for sources that are not volume buffers
			m_dataType = DataBuffer.TYPE_UNDEFINED;
		}
	}

	/**
	 * Re-reads only the real size; the origin keeps its current value.
	 */
	public void refreshLayerInfo()
	{
		m_realSize = m_src.getRealSize();
	}

	public SliceSource getSource()
	{
		return (m_src);
	}

	public int getDataType()
	{
		return m_dataType;
	}

	public ColorMap getColorMap()
	{
		return m_colorMap;
	}

	public void setColorMap(ColorMap colorMap)
	{
		m_colorMap = colorMap;
	}

	public ImageOp getImageOp()
	{
		return m_imageOp;
	}

	public void setImageOp(ImageOp op)
	{
		m_imageOp = op;
	}

	public CompositeAction getCompositeAction()
	{
		return m_compositeAction;
	}

	public void setCompositeAction(CompositeAction action)
	{
		m_compositeAction = action;
	}

	/**
	 * Returns the internal array, so writes to it change this layer's flips.
	 */
	public boolean[] getFlip()
	{
		return m_flip;
	}

	/**
	 * Copies three entries, so the argument must have at least three.
	 */
	public void setFlip(boolean[] flip)
	{
		m_flip[0] = flip[0];
		m_flip[1] = flip[1];
		m_flip[2] = flip[2];
	}

	public boolean getFlip(int dim)
	{
		return m_flip[dim];
	}

	public void setFlip(int dim, boolean flip)
	{
		m_flip[dim] = flip;
	}

	/**
	 * Returns a fresh four-element copy, or null when no origin is set.
	 */
	public double[] getOrigin()
	{
		double[] origin = m_origin;
		if (origin == null) return null;

		double tmp[] = new double[4];
		for (int i = 0; i < 4; i++) tmp[i] = origin[i];
		return tmp;
	}

	public void setOrigin(double[] startPos)
	{
		// Stores the caller's array itself, so later edits to it move the layer.
		m_origin = startPos;
	}

	public String toString()
	{
		return (m_src.getName());
	}

	public void composite(Graphics2D g, Image image)
	{
		// Disabled layers draw nothing, and no composite property is set for them.
		if (VolumeBufferUtils.isDisabledLayer(this)) {
			return;
		}
		if (m_compositeAction != null)
		{
			m_compositeAction.setCompositeProperty(g);
		}

		// The filter receives the image cast to BufferedImage, so callers must pass one whenever
		// the colour map returns a filter.
		ImageOp imageOp = m_colorMap.getImageOp(m_dataType);
		if (imageOp != null) image = imageOp.filter((BufferedImage)image); 

		g.drawImage(image, 0, 0, null);
	}

	/**
	 * Example: with origin x 10, real size 100 and pos x 30, p is 20, or 80 when x is flipped;
	 * time passes through unchanged. The source must be a VolumeBuffer, or the cast fails.
	 */
	public int getPixel(double[] pos)
	{
		double startPos[] = m_origin;
		double realSize[] = m_realSize;
		boolean flip[] = m_flip;
		double newPos[] = new double[4];
		for (int i = 0; i < 3; i++)
		{
			double p = pos[i] - startPos[i];
			newPos[i] = flip[i] ? realSize[i] - p : p;
		}
		newPos[3] = pos[3];  // time

		return ((VolumeBuffer)m_src).getPixel(newPos);
	}

	/**
	 * Uses the same mapping as getPixel and returns whatever the VolumeBuffer's setPixel returns.
	 */
	public int setPixel(double[] pos, int value)
	{
		double startPos[] = m_origin;
		double realSize[] = m_realSize;
		boolean flip[] = m_flip;
		double newPos[] = new double[4];
		for (int i = 0; i < 3; i++)
		{
			double p = pos[i] - startPos[i];
			newPos[i] = flip[i] ? realSize[i] - p : p;
		}
		newPos[3] = pos[3];  // time

		return ((VolumeBuffer)m_src).setPixel(newPos, value);
	}

	public void getSlice(
			Graphics2D g,
			double[] topleft,
			double[] bottomright,
			int d1, int d2,
			int screenWidth, int screenHeight,
			Object observer)
	{
		if (VolumeBufferUtils.isDisabledLayer(this)) {
			return;
		}
		
		// A DrawSource gets the world coordinates without the origin shift, clamping or flipping.
		if (m_src instanceof DrawSource)
		{
			if (m_compositeAction != null)
			{
				m_compositeAction.setCompositeProperty(g);
			}
			((DrawSource)m_src).getSlice(g, m_colorMap, topleft, bottomright, d1, d2, screenWidth, screenHeight);
			return;
		}

		boolean needResize = false;

		double realSize[] = m_realSize;
		double origin[] = m_origin;

		{
			// These shifted, unclamped corners are kept so the clamped slice can later be placed
			// in screen space.
			double tmp[] = new double[4];
			for (int i = 0; i < 4; i++) tmp[i] = topleft[i] - origin[i];
			topleft = tmp;
		}
		{
			double tmp[] = new double[4];
			for (int i = 0; i < 4; i++) tmp[i] = bottomright[i] - origin[i];
			bottomright= tmp;
		}

		double[] newTopleft = new double[4];
		{
			double tmp[] = newTopleft;
			for (int i = 0; i < 4; i++) tmp[i] = topleft[i];
		}
		double newBottomright[] = new double[4];
		{
			double tmp[] = newBottomright;
			for (int i = 0; i < 4; i++) tmp[i] = bottomright[i];
		}

		boolean empty = false;
		// d3 is the axis the slice cuts through: d1 0 and d2 1 give 2. Clamping on it means the
		// plane lies outside the volume, so the slice is empty.
		final int d3 = 3-d1-d2;
		// All four indices are clamped, time included.
		for (int i = 0; i < 4; i++)
		{
			if (newTopleft[i] < 0)
			{
				newTopleft[i] = 0;
				needResize = true;
				if (i == d3) empty = true;
			}
			else if (newTopleft[i] > realSize[i])
			{
				newTopleft[i] = realSize[i];
				needResize = true;
				if (i == d3) empty = true;
			}
			
			if (newBottomright[i] < 0)
			{
				newBottomright[i] = 0;
				needResize = true;
				if (i == d3) empty = true;
			}
			else if (newBottomright[i] > realSize[i])
			{
				newBottomright[i] = realSize[i];
				needResize = true;
				if (i == d3) empty = true;
			}
		}


		boolean flip[] = getFlip();
        // A span [a,b] mirrors to [R-b,R-a], so start stays below end: R 100 and [20,50] give
        // [50,80]. The d3 values are plane positions and are mirrored one by one.
        if (flip[d1])
		{
        	double tmp = realSize[d1] - newTopleft[d1];
			newTopleft[d1] = realSize[d1] - newBottomright[d1];
			newBottomright[d1] = tmp;
		}
        if (flip[d2])
		{
        	double tmp = realSize[d2] - newTopleft[d2];
			newTopleft[d2] = realSize[d2] - newBottomright[d2];
			newBottomright[d2] = tmp;
		}
        if (flip[d3])
		{
			newTopleft[d3] = realSize[d3] - newTopleft[d3];
			newBottomright[d3] = realSize[d3] - newBottomright[d3];
		}

		if (m_compositeAction != null)
		{
			m_compositeAction.setCompositeProperty(g);
		}

		VolumeBuffer vb = (VolumeBuffer)m_src;
		Image image = empty ? VolumeBuffer.EMPTY_IMAGE :
			vb.getSlice(
				m_colorMap,
				newTopleft, newBottomright,
				d1, d2,
				screenWidth, screenHeight,
				observer);
		// A null slice leaves the graphics untouched.
		if (image == null) return;

		if (needResize)
		{
			// Clamping means the slice fills only part of the view, so it is drawn into a
			// screen-sized image and the remaining pixels stay black. Example: view x from -50 to
			// 150, real size 100, screen width 400. This gives rangeX 200, startX (0+50)*400/200 =
			// 100 and width 200.
			BufferedImage tmpImage = new BufferedImage(screenWidth, screenHeight, BufferedImage.TYPE_INT_RGB);

			double rangeX = bottomright[d1] - topleft[d1];
			double rangeY = bottomright[d2] - topleft[d2];
			// A flipped axis was mirrored above, so its unmirrored start is the mirrored end.
			int startX = (int)(((flip[d1] ? realSize[d1] - newBottomright[d1] : newTopleft[d1]) - topleft[d1]) * screenWidth / rangeX);
			int width = (int)((newBottomright[d1] - newTopleft[d1]) * screenWidth / rangeX);
			int startY = (int)(((flip[d2] ? realSize[d2] - newBottomright[d2] : newTopleft[d2]) - topleft[d2]) * screenHeight / rangeY);
			int height = (int)((newBottomright[d2] - newTopleft[d2]) * screenHeight / rangeY);

			// A negative width or height makes drawImage mirror the image, so the start moves to
			// the far edge.
			if (flip[d1])
			{
				startX += width;
				width = -width;
			}
			if (flip[d2])
			{
				startY += height;
				height = -height;
			}
			tmpImage.getGraphics().drawImage(image, startX, startY, width, height, null);
			image = tmpImage;
		}

		ImageOp imageOp = m_colorMap.getImageOp(m_dataType);
		if (imageOp != null) image = imageOp.filter((BufferedImage)image); 

		int x1, x2, y1, y2;
		// After resizing, the mirroring is already in tmpImage, so it is drawn straight. Otherwise
		// swapped destination corners mirror the flipped axes.
		if (needResize)
		{
			x1 = 0; x2 = screenWidth;
			y1 = 0; y2 = screenHeight;
		}
		else if (flip[d1])
		{
			x1 = screenWidth; x2 = 0;
			if (flip[d2])
			{
				y1 = screenHeight;y2 = 0;
			}
			else
			{
				y2 = screenHeight;y1 = 0;
			}
		}
		else
		{
			x2 = screenWidth; x1 = 0;
			if (flip[d2])
			{
				y1 = screenHeight;y2 = 0;
			}
			else
			{
				y2 = screenHeight;y1 = 0;
			}
		}

		int width = image.getWidth(null);
	    int height = image.getHeight(null);
		g.drawImage(image,
                x1, y1, x2, y2,     // dstx1, dsty1, dstx2, dsty2
                0, 0, width, height,// srcx1, srcy1, srcx2, srcy2
               	null);  
	}

	public void setProperty(String key, Object value)
	{
		// A null value removes the key, so getProperty then returns null.
		if (value == null)
		{
			m_properties.remove(key);
		}
		else
		{
			m_properties.put(key, value);
		}
	}
	
	public Object getProperty(String key)
	{
		return (m_properties.get(key));
	}
	
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		m_propSupport.addPropertyChangeListener(listener);
		// The forwarder is removed before it is added again, so several subscriptions do not
		// register it on the source more than once.
		m_src.removePropertyChangeListener(m_propListener);
		m_src.addPropertyChangeListener(m_propListener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		m_propSupport.removePropertyChangeListener(listener);
		// The forwarder is detached from the source only when the last listener has gone.
		if (!m_propSupport.hasListeners(null))
		{
			m_src.removePropertyChangeListener(m_propListener);
		}
	}

	public void fireLayerPropertyChanged()
	{
		// The old value is null, so the event is never dropped as unchanged.
		m_propSupport.firePropertyChange(PROP_LAYER, null, this);
	}

	public float getLevel() {
		return m_level;
	}

	public void setLevel(float level) {
		this.m_level = level;
	}

}
