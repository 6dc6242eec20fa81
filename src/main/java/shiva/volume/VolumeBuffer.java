/*
 * Wraps a flat DataBuffer as a four-axis volume, with three spatial axes plus a channel axis, and
 * turns it into 2-D slice images and single-voxel reads and writes. Voxels are laid out with axis
 * 0 fastest, so every linear index and sample-model pitch is built from products of lower-axis
 * sizes. The constructor must fill sizes, step sizes and origin before it computes the histogram,
 * which setPixel then keeps in step. getSlice asks getSampleModel for a strided view of the
 * buffer, downsampling when the region far exceeds the screen, and fireDataChanged lets subclasses
 * notify PropertyChangeListeners.
 */
package shiva.volume;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.prefs.Preferences;

import shiva.io.Document;
import shiva.sliceview.colormaps.ColorMap;
import shiva.util.ComputeVolume;
import shiva.util.ImageUtils;
import shiva.editworkspace.EditWorkSpace;

/**
 * This class abstracts a volume data corresponding to <code>DataBuffer</code>.
 * This class takes care of most of the image manipulation. Subclasses
 * such as VirtualVolume may incorporate dynamic content.
 * 
 */
public class VolumeBuffer extends Document implements SliceSource
{
	// User Properties
	/** User preference property */
	public static final String COMPRESSED = "Compressed";
	/** User preference property */
	public static final String SUGGESTED_START = "startSuggested";
	/** User preference property */
	public static final String SUGGESTED_CENTER = "centerSuggested";

	/**
	 * Returned for empty, out-of-range or degenerate slice requests, so callers get a drawable 1x1
	 * image rather than null.
	 */
	public static final Image EMPTY_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
	
	/**
	 * Values of the stored open-volume preference; updateDefaultOpenProperties maps each one to a
	 * suggested start or center.
	 */
	public static final int OPTION_CENTER_ORIGIN = 0;
	public static final int OPTION_CORNER_ORIGIN = 1;
	public static final int OPTION_CENTER_ALIGN = 2;
	
	public static final String PREF_OPEN_VOLUME = "openVolume";
	public static final String PREF_OPTION = "option";

	private final DataBuffer m_buffer;
	private final int m_dataType;
	private final int[] m_dimSize; // dimSize.length=4, last one is the channel.
	private double[] m_realSize; // realSize[3] is always the same as dimSize[3].
	/**
	 * Voxel spacing per axis, made non-negative by setStepSize; the channel entry defaults to 1.
	 */
	private double[] m_stepSize;
	private final double[] m_startPosition;
	private final boolean[] m_flip;
	private final VolumeInfo m_volumeInfo;
	
	/**
	 * Voxel count per value, indexed by the low 16 bits of the value and updated in place by both
	 * setPixel methods.
	 */
	private final int[] m_histogram;
    private final PropertyChangeSupport m_propSupport = new PropertyChangeSupport(this);
    
    public VolumeBuffer(DataBuffer buffer, VolumeInfo volumeInfo, Map properties)
    {
    	super(properties);
        m_buffer = buffer;
        m_volumeInfo = volumeInfo;
        
    	m_dataType = buffer.getDataType();
    	
    	int[] dimSize = volumeInfo.dimSize;
    	// The channel count defaults to 1 when the info has only three dimensions or a
    	// non-positive fourth entry.
    	m_dimSize = new int[] {dimSize[0], dimSize[1], dimSize[2], 1};
    	if(dimSize.length>3 && dimSize[3]>0)
    		m_dimSize[3] = dimSize[3];
    	
    	// Must follow the m_dimSize setup, because setStepSize reads the channel count from it to
    	// build m_realSize.
    	setStepSize(volumeInfo.stepSize);
    	
    	// End of initialization of step size and dimension size, now set starting point
    	//	position to [0,0,0,0] or [-realSize.x/2, -realSize.y/2, -realSize.z/2].
    	updateDefaultOpenProperties();
    	
    	// The start position is taken from an explicit SUGGESTED_START property, then from the
    	// volume's own startPos, then from a SUGGESTED_CENTER property, and otherwise centers the
    	// volume on the origin.
    	double[] startPosition = (double[])properties.get(SUGGESTED_START);
    	if(startPosition == null && volumeInfo.startPos != null)
    		startPosition = volumeInfo.startPos;
    	
    	if(startPosition == null)
    	{
    		double[] centerPosition = (double[])properties.get(SUGGESTED_CENTER);
    		if(centerPosition != null)
    		{
    			startPosition = getRealSize();
    			for(int i = 0; i<3; i++)
    			{
    				// Shifts by half the extent, e.g. center (10,0,0) with real size (100,50,20)
    				// gives start (-40,-25,-10).
    				startPosition[i] = centerPosition[i] - startPosition[i]*0.5;
    				
    			}
    			
    			startPosition[3] = 0;
    		}
    	}
    	
    	if(startPosition == null)
    	{
    		double[] center = getRealSize();
    		for(int i = 0; i<3; i++)
    			center[i] = -center[i]*0.5;
    		center[3] = 0;
    		
    		startPosition = center;
    	}
    	
    	m_startPosition = startPosition;
    	m_flip = volumeInfo.flip;
    	
    	// Runs last, so every field it may read through this object is already set.
    	m_histogram = ComputeVolume.count(this);
    }
    
    /**
     * Fills in a default SUGGESTED_CENTER or SUGGESTED_START from the user's open-volume
     * preference, but only when the caller gave neither and the volume has no start position of
     * its own.
     */
    private void updateDefaultOpenProperties()
    {
    	if(getProperty(SUGGESTED_START) != null || getProperty(SUGGESTED_CENTER) != null)
    		return; // suggested value exists, no need for consideration.
    	if(m_volumeInfo.startPos != null) 
    		return; // start position exists for the volume.
    	
    	int option = getDefaultOpenVolumeOption();
    	if(option == OPTION_CENTER_ORIGIN)
    	{
    		// A zero center puts the middle of the volume at the world origin, while a zero start
    		// below puts its first corner there.
    		setProperty(SUGGESTED_CENTER, new double[4]);
    	} 
    	else if (option == OPTION_CORNER_ORIGIN)
    	{
    		setProperty(SUGGESTED_START, new double[4]);
    	}
    	else if (option == OPTION_CENTER_ALIGN)
    	{
    		// client volume is center at the other volume
    		CompositeSource src = EditWorkSpace.rootComposite;
    		if(src != null)
    		{
    			double[] origin = src.getOrigin();
    			double[] size = src.getRealSize();
    			// Takes the center of the root composite, e.g. origin x=10 and real size x=200
    			// give center x=110.
    			for(int i = 0; i<3; i++)
    				size[i] = size[i] * 0.5 + origin[i];
    			
    			setProperty(SUGGESTED_CENTER, size);
    		}
    		else
    		{
    			// With no root composite, alignment falls back to centering on the origin.
    			setProperty(SUGGESTED_CENTER, new double[4]);
    		}
    	}
    	
    }
    
    public int getBufferType()
    {
        return m_buffer.getDataType();
    }
    
    public ByteOrder getByteOrder()
    {
        return m_volumeInfo.byteOrder;
    }
    
    public DataBuffer getDataBuffer()
    {
        return m_buffer;
    }
    
    public String getDescription()
    {
        return (String) getProperty(SliceSource.DESCRIPTION);
    }
    
    /**
     * Converts coordinates to voxel indices by truncating pos/step toward zero, with no range
     * check and no origin subtraction; e.g. 2.7 with step 0.5 gives 5. pos needs four entries.
     */
    public int[] getDimPosition(double[] pos)
    {
        int[] returnVal = new int[4];
        
        
        for(int i=0; i<4; i++)
        {
        	returnVal[i] = (int) (pos[i]/m_stepSize[i]);
        }
        
        return returnVal;
    }
    
    public int[] getDimSize()
    {
    	int[] dimSize = m_dimSize;
    	int[] tmp = new int[4];
        for(int i = 0; i< dimSize.length; i++)
        {
            tmp[i] = dimSize[i];
        }
        return tmp;
    }
    public String getName()
    {
        return (String) getProperty(SliceSource.NAME);
    }
    /**
     * Builds an image that views the buffer in place, so raster writes reach the volume. A voxel
     * (x,y,z,c) sits at x + y*d0 + z*d0*d1 + c*d0*d1*d2, so an axis's pitch is the product of all
     * lower axis sizes; e.g. dims (256,256,100,1) with dim1=0 and dim2=2 give xpitch 1 and ypitch
     * 65536.
     */
    protected BufferedImage getNativeSlice(
        ColorModel colorModel,
        int[] pos,
        int dim1,
        int dim2)
    {
        int[] dimSize = m_dimSize;
        int xpitch = 1;
        int ypitch = 1;
        for (int i = dim1 - 1; i >= 0; i--)
            xpitch *= dimSize[i];
        for (int i = dim2 - 1; i >= 0; i--)
            ypitch *= dimSize[i];

        //calculate the initial position.
        int startPos = 0;
        // Walks down from the highest axis to build the linear offset of the slice's first voxel;
        // the two image axes add 0, so the image starts at index 0 on both.
        for (int i = pos.length - 1; i >= 0; i--)
        {
            startPos *= dimSize[i];
            if (i != dim1 && i != dim2)
            {
                startPos += pos[i];
            }
        }
        
        // Pixel stride xpitch, scanline stride ypitch and a band offset at the slice start let a
        // strided region of the flat buffer read as a 2-D image.
        SampleModel sampleModel =
            new ComponentSampleModel(
                m_dataType,
                m_dimSize[dim1],
                m_dimSize[dim2],
                xpitch,
                ypitch,
                new int[] { startPos });

        WritableRaster raster =
            Raster.createWritableRaster(sampleModel, m_buffer, new Point(0, 0));

        return new BufferedImage(colorModel, raster, false, null);
    }

    /**
     * Builds the linear index from the last axis down, e.g. dims (4,3,2,1) and indices (1,2,1,0)
     * give ((0*2+1)*3+2)*4+1 = 21. Any coordinate outside the volume returns 0, the same as a
     * stored zero.
     */
    public int getPixel(double[] pos)
    {
    	int p = 0;
        int[] dimSize = m_dimSize;
        
        double[] stepSize = m_stepSize;
        for (int i = pos.length - 1; i >= 0; i--)
        {
            int j = (int) (pos[i] / stepSize[i]);
            
            if (j < 0 || j >= dimSize[i])
                return 0;
            
            p *= dimSize[i];
            p += j;
        }
        
        return m_buffer.getElem(p);
    }
    
    /**
     * Same index walk as above, but on voxel indices given directly.
     */
    public int getPixel(int[] pos)
    {
    	int p = 0;
        int[] dimSize = m_dimSize;
        
        for (int i = pos.length - 1; i >= 0; i--)
        {
            int j = pos[i];
            
            if (j < 0 || j >= dimSize[i])
                return 0;
            
            p *= dimSize[i];
            p += j;
        }
        
        return m_buffer.getElem(p);
    }
    
    public double[] getRealPosition(int[] pos)
    {
    	double[] r = new double[4];
        for(int i=0; i<4; i++)
        {
        	r[i] = pos[i] * m_stepSize[i];
        }
        
        return r;
    }
    
    public double[] getRealSize()
    {
    	double[] realSize = m_realSize;
        double[] tmp = new double[4];
        for(int i = 0; i< 4; i++)
            tmp[i] = realSize[i];
        return tmp;    
    }
    
    /**
     * Describes an optionally strided rectangle of the buffer between two corners, which getSlice
     * passes to ImageUtils.composeImage. Returns null when the region is less than one sample wide
     * or high.
     */
    public ComponentSampleModel getSampleModel(double[] topleft, double[] bottomright, 
    		int dim1, int dim2, int dataType, int xPixelStep, int yPixelStep)
    {
    	int[] dimSize = m_dimSize;
    	int xpitch = 1;
        int ypitch = 1;
        for (int i = dim1 - 1; i >= 0; i--)
            xpitch *= dimSize[i];
        for (int i = dim2 - 1; i >= 0; i--)
            ypitch *= dimSize[i];
        // Multiplying the pitches skips voxels: with xPixelStep 3, each image column advances
        // three voxels along dim1.
        xpitch *= xPixelStep;
        ypitch *= yPixelStep;
        
    	double[] stepSize = m_stepSize;
    	
    	//calculate the initial position.
        int pos = 0;
        // The start corner, the lesser of the two on the image axes, is clamped into the volume on
        // each axis.
        for (int p = topleft.length - 1; p >= 0; p--)
        {
        	pos *= dimSize[p];
        	
        	// On the image axes the lesser corner is the start, so reversed corners address the
        	// same region; the fixed axes use topleft, which selects the slice.
        	double start = (p == dim1 || p == dim2) ? Math.min(topleft[p], bottomright[p]) : topleft[p];
        	int sp = (int) (start/stepSize[p]);
        	if(sp < 0)
                sp = 0;
            if(sp >= dimSize[p])
                sp = dimSize[p]-1;
            
            pos += sp;
        }
        
        // The extent is truncated to whole voxels before the pixel step is applied, then made
        // positive for reversed corners; e.g. corners 0 and 10 with step 0.5 give 20 voxels, or 10
        // pixels at xPixelStep 2.
        int imageWidth = (int) ((bottomright[dim1] - topleft[dim1]) / stepSize[dim1]);
        int imageHeight = (int) ((bottomright[dim2] - topleft[dim2]) / stepSize[dim2]);
        
        
        imageWidth /= xPixelStep;
        imageHeight /= yPixelStep;
        
        if(imageWidth < 0)
        	imageWidth = -imageWidth;
        if(imageHeight < 0)
        	imageHeight = -imageHeight;
        
        if(imageWidth == 0 || imageHeight == 0)
        	return null;
        
        
        ComponentSampleModel sampleModel =
            new ComponentSampleModel(
            		dataType,
                imageWidth,
                imageHeight,
                xpitch,
                ypitch,
                new int[] { pos });
        return sampleModel;
    }
	
    public Dimension getSize(int dim1, int dim2)
    {
        return new Dimension(m_dimSize[dim1], m_dimSize[dim2]);
    }
    public Image getSlice(ColorMap colorMap, double[] topleft, double[] bottomright, int dim1, int dim2, 
    		int screenWidth, int screenHeight, Object observer)
    {
    	// dim1 and dim2 are two distinct spatial axes among 0..2, so this picks the third one;
    	// e.g. 0 and 2 give 1.
    	int dim3 = 3-dim1-dim2;
    	
        // Zero-width or zero-height requests, and slice positions at or past the far end of the
        // fixed axis, give EMPTY_IMAGE.
        if (topleft[dim1] == bottomright[dim1] ||
        		topleft[dim2] == bottomright[dim2] || 
        		topleft[dim3] >= m_realSize[dim3])
            return EMPTY_IMAGE;
        
        
        ComponentSampleModel csm =
        		getSampleModel(topleft, bottomright, dim1, dim2, m_dataType, 1, 1);
        
        if(csm == null)
        	return EMPTY_IMAGE;
        
        // Downsamples only when the native region is more than twice the screen on either axis;
        // e.g. width 1000 on a 300-pixel screen gives skip 3 and 333 columns.
        if(csm.getWidth() > 2*screenWidth || csm.getHeight() > 2*screenHeight)
        {
        	// redo it with pixel skipping...
        	int xPixelSkip = csm.getWidth()/screenWidth;
        	int yPixelSkip = csm.getHeight()/screenHeight;
        	// Integer division of an axis smaller than the screen gives 0, so each skip is floored
        	// at 1.
        	if(xPixelSkip == 0)
        		xPixelSkip = 1;
        	if(yPixelSkip == 0)
        		yPixelSkip = 1;
        	csm = getSampleModel(topleft, bottomright, dim1, dim2, m_dataType, xPixelSkip, yPixelSkip);
        }

        // The color model is chosen for the buffer's data type and maps raw samples to colors
        // while the image is composed.
        ColorModel colorModel = colorMap.getColorModel(m_buffer.getDataType());

        BufferedImage image =
                new BufferedImage(csm.getWidth(), csm.getHeight(), BufferedImage.TYPE_INT_RGB);

        ImageUtils.composeImage(m_buffer, csm, colorModel, image);
        
        return image;
    }
    
    public double[] getStepSize()
    {
    	double[] stepSize = m_stepSize;
        double[] tmp = new double[4];
        for(int i = 0; i< 4; i++)
            tmp[i] = stepSize[i];
        return tmp;    
    }
    
    public double[] getOrigin()
    {
    	double[] startPosition = m_startPosition;
    	
    	if(startPosition == null)
    		return null;
        double[] tmp = new double[4];
        for(int i = 0; i< 4; i++)
            tmp[i] = startPosition[i];
        return tmp;    
    }
    
    public VolumeInfo getVolumeInfo()
    {
        return m_volumeInfo;
    }
    
    public void setByteOrder(ByteOrder byteOrder)
    {
        m_volumeInfo.byteOrder = byteOrder;            
    }
    
    public void setDescription(String name)
    {
        setProperty(SliceSource.DESCRIPTION, name);
    }
    
    public void setFile(File file)
    {
    	super.setFile(file);
    	
    	if(file != null)
    	{
	    	setDescription(file.getAbsolutePath());
	    	setName(file.getName());
    	}
    }
    
    public void setName(String name)
    {
    	setProperty(SliceSource.NAME, name);
    }
    
    /**
     * Truncates coordinates to indices as getPixel(double[]) does. Returns the previous value, or
     * 0 when any coordinate is outside the volume, which matches an old value of 0.
     */
    public int setPixel(double[] pos, int value)
    {
        int p = 0;
        int[] dimSize = m_dimSize;
        
        double[] stepSize = m_stepSize;
        for (int i = pos.length - 1; i >= 0; i--)
        {
        	p *= dimSize[i];
        	
        	int j = (int) (pos[i] / stepSize[i]);
        	if (j < 0 || j >= dimSize[i])
                return 0;
            p += j;
        }
        int oldValue = m_buffer.getElem(p);
    	// Moves one count from the old value's bin to the new value's bin, both keyed by the low
    	// 16 bits, so the histogram stays in sync with the buffer.
    	m_histogram[oldValue&0xFFFF]--;
    	m_histogram[value&0xFFFF]++;
        m_buffer.setElem(p, value);
        
        return oldValue;
    }

    public int setPixel(int[] pos, int value)
    {
        int p = 0;
        int[] dimSize = m_dimSize;
        
        for (int i = pos.length - 1; i >= 0; i--)
        {
            p *= dimSize[i];
            // An out-of-range index returns 0 before the histogram or the buffer is touched.
            if (pos[i] < 0 || pos[i] >= dimSize[i])
                return 0;
            p += pos[i];
        }
        int oldValue = m_buffer.getElem(p);
    	m_histogram[oldValue&0xFFFF]--;
    	m_histogram[value&0xFFFF]++;
        m_buffer.setElem(p, value);
        return oldValue;
    }

    /**
     * Returns the live array, so later setPixel calls change what callers hold.
     */
    public int[] getHistogram()
    {
    	return m_histogram;
    }
    
    public String toString()
    {
        return getName();
    }
   
    /**
     * Normalises spacing to four non-negative entries, with channel spacing defaulting to 1,
     * stores it in both this buffer and the VolumeInfo, then rebuilds m_realSize; e.g. (-0.5,1,2)
     * becomes (0.5,1,2,1).
     */
    public void setStepSize(double[] stepSize)
    {
    	double[] step = { stepSize[0], stepSize[1], stepSize[2], 1};
    	if(stepSize.length>3 && stepSize[3]>0)
    		step[3] = stepSize[3];
    	
    	for (int i = 0; i < 4; i++)
        {
    		if(step[i] < 0)
    		{
    			step[i] = -step[i];
    		}
        }
    	
        m_stepSize = step;
        m_volumeInfo.stepSize = step;
        
        double[] realSize = new double[4];

        // The spatial extent comes from VolumeInfo, so an explicit real size set there wins over
        // dims times steps.
        double[] tmp = m_volumeInfo.getRealSize();
        for(int i=0; i<3; i++)
        	realSize[i] = tmp[i];
        
        realSize[3] = m_dimSize[3];
        m_realSize = realSize;
    }

    private static int s_defaultOpenOption = -1;
    
    /**
     * Reads the option once from the user preference node and caches it, with -1 marking "not yet
     * loaded". Any failure leaves the default 0, OPTION_CENTER_ORIGIN.
     */
    public static int getDefaultOpenVolumeOption()
    {
    	if(s_defaultOpenOption >= 0)
    		return s_defaultOpenOption;
    	
    	s_defaultOpenOption = 0;
    	try
    	{
    		Preferences pref = Preferences.userNodeForPackage(VolumeBuffer.class);
    		pref = pref.node(PREF_OPEN_VOLUME);
    		s_defaultOpenOption = pref.getInt(PREF_OPTION, s_defaultOpenOption);
    	}
    	catch (Exception ex) { }    	
    	return s_defaultOpenOption;
    }
    
    public static void setDefaultOpenVolumeOption(int option)
    {
    	try
    	{
    		// The cache is set before the preference is stored, so the option applies in this
    		// session even if the write fails.
    		s_defaultOpenOption = option;
    		Preferences pref = Preferences.userNodeForPackage(VolumeBuffer.class);
    		pref = pref.node(PREF_OPEN_VOLUME);
    		pref.putInt(PREF_OPTION, option);
    	}
    	catch (Exception ex) { }
    }
    
    /**
     * Shares the VolumeInfo flip array rather than a copy.
     */
    public boolean[] getFlip()
    {
    	return m_flip;
    }
    
    
    public void addPropertyChangeListener(PropertyChangeListener l)
    {
    	m_propSupport.addPropertyChangeListener(l);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener l)
    {
    	m_propSupport.removePropertyChangeListener(l);
    }
    
    public void fireDataChanged()
    {
    	// A null old value makes PropertyChangeSupport notify listeners on every call, since it
    	// drops events only when old and new are equal and non-null.
    	m_propSupport.firePropertyChange(SliceSource.PROP_DATA, null, this);
    }
}
