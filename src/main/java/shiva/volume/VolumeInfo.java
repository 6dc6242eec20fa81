/*
 * Holds the raw description of a volume: dimensions, voxel spacing, optional start position,
 * sample data type, byte order, per-axis flip flags and extra properties. VolumeBuffer reads these
 * fields, writes normalised step sizes back into stepSize, and derives its real size from
 * getRealSize.
 */
package shiva.volume;

import java.awt.image.DataBuffer;
import java.nio.ByteOrder;

import shiva.util.ArrayUtils;
import shiva.util.ResourcePropertiesImpl;

/**
 * VolumeInfo describes the properties of the contents.
 * 
 * 
 */
public class VolumeInfo extends ResourcePropertiesImpl
{
    /**
     * Property keys marking byte data as binary or 16-bit data as float; toString uses them for
     * its type label.
     */
    public static final String BINARY_DATA = "binaryData";
    public static final String FLOAT_DATA = "floatData";
    
    
    public double[] stepSize;
    public double[] startPos;
    public int[] dimSize;
    
    public int dataType = DataBuffer.TYPE_UNDEFINED;
    public ByteOrder byteOrder = ByteOrder.BIG_ENDIAN; // default to java style.
    /**
     * Holds one flag per spatial axis, and VolumeBuffer.getFlip returns this same array.
     */
    public final boolean[] flip = new boolean[3];

    private double[] m_realSize;

    
    public VolumeInfo() 
    {
    }
    
    /**
     * Product of every entry of dimSize, channels included when present; e.g. (256,256,100,1)
     * gives 6553600.
     */
    public int getVolumeSize()
    {
    	int size = 1;
    	for(int i = 0; i < dimSize.length; i++) 
    		size *= dimSize[i];

    	return size;
    }
    
    /**
     * A size set through setRealSize wins and is returned as is. Otherwise the spatial sizes are
     * dims times steps and the fourth entry is the channel count, so dimSize needs four entries.
     * Returns null when either array is missing.
     */
    public double[] getRealSize()
    {
    	if(m_realSize != null)
    		return m_realSize;
    	
    	if(dimSize == null || stepSize == null)
    		return null;
    	
        double[] realSize = new double[4];
        for(int i=0; i<3; i++)
        	realSize[i] = dimSize[i] * stepSize[i];
        
        realSize[3] = dimSize[3];
        
        return realSize;
    }
    
    public void setRealSize(double[] realSize) 
    {	m_realSize = realSize;	}
    
    public String toString()
    {        
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("Dimensions: [")
        	.append(ArrayUtils.intArrayToString(dimSize, 3))
        	.append("]\n");
        
        strBuffer.append(" Step Size: [")
        	.append(ArrayUtils.doubleArrayToString(stepSize, 0))
        	.append("]\n");
        strBuffer.append(" start Pos: [")
        	.append(ArrayUtils.doubleArrayToString(startPos, 0))
        	.append("]\n");

        strBuffer.append("image type: ");
        switch(dataType)
        {
        case DataBuffer.TYPE_BYTE:
        	if(Boolean.TRUE == getProperty(BINARY_DATA))
        		strBuffer.append("binary");
        	else
        		strBuffer.append("8 bit");
        	break;
        // Both 16-bit types share one label, which FLOAT_DATA switches from "16 bit" to "float".
        case DataBuffer.TYPE_SHORT:
        case DataBuffer.TYPE_USHORT:
        	if(Boolean.TRUE == getProperty(FLOAT_DATA))
        		strBuffer.append("float");
        	else
        		strBuffer.append("16 bit");
        	break;
    	case DataBuffer.TYPE_INT:
    			strBuffer.append("RGB");
    			break;
        default:
        	strBuffer.append("unknown");
        	break;
        }
        
        strBuffer.append("\n== volume info properties =============\n");
        strBuffer.append(getProperties());
        strBuffer.append("\n=======================================\n");
        
        return strBuffer.toString();
    }
}
