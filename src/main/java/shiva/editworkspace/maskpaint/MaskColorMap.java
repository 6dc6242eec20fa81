/*
 * Color map that draws masks in black and white, using a gray index model that is white inside a
 * value window and black elsewhere. The shared instance makes every nonzero byte or 16-bit value
 * white. getScaledInstance builds a separate map whose window for one data type is the given
 * min..max. Int data uses the plain color map instead.
 */
package shiva.editworkspace.maskpaint;

import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;

import shiva.sliceview.colormaps.ColorMap;
import shiva.sliceview.colormaps.PlainColorMap;
import shiva.sliceview.colormaps.ScalableColorMap;
import shiva.sliceview.imagepipe.ImageOp;

public class MaskColorMap implements ScalableColorMap {
    /**
     * Windows 1..255 and 1..65535 leave only 0 black.
     */
    private static final ColorModel s_byteModel = computeColorModel(8, 256, 1, 255);
    private static final ColorModel s_ushortModel = computeColorModel(16, 65536, 1, 65535);
    private static final ColorMap s_instance = new MaskColorMap();
    
    private ColorModel m_byteModel = s_byteModel;
    private ColorModel m_ushortModel = s_ushortModel;
    // no scaled data type yet
    private int m_dataType = 32;
    private int m_min;
    private int m_max;
    
    public static ColorMap getInstance() {
        return s_instance;
    }
    
    /**
     * Entries low..high are white and all others black, with equal red, green and blue arrays. low
     * must be at least 0 and high below range, and low greater than high gives an all-black model.
     */
    private static ColorModel computeColorModel(int bits, int range, int low, int high) {
        byte[] array = new byte[range];
        
        for(int i = low; i <= high; i++)
            array[i] = (byte)255;
            
        return new IndexColorModel(bits, range, array, array, array);
    }
    
    private MaskColorMap() {
    }

    public ColorModel getColorModel(int dataType) {
        switch(dataType) {
            case DataBuffer.TYPE_BYTE:
                return m_byteModel;
                
            case DataBuffer.TYPE_USHORT: 
            case DataBuffer.TYPE_SHORT: 
                return m_ushortModel;            

            case DataBuffer.TYPE_INT: 
                return PlainColorMap.getInstance().getColorModel(dataType);
            
            default:    
                return null;
        }
    }

    public int[] getScaledRange(int dataType) {
        if(dataType == m_dataType)
            return new int[] { m_min, m_max };
            
        return null;
    }

    /**
     * Only the model for the given type is rebuilt; the others keep their defaults. E.g. TYPE_BYTE
     * with 100 and 200 makes byte values 100..200 white, and getScaledRange(TYPE_BYTE) then
     * returns {100, 200}.
     */
    public ScalableColorMap getScaledInstance(int dataType, int min, int max) {
        MaskColorMap map = new MaskColorMap();
        map.m_dataType = dataType;
        map.m_min = min;
        map.m_max = max;
        
        switch(dataType) {
            case DataBuffer.TYPE_BYTE:                
                map.m_byteModel = computeColorModel(8, 256, min, max);                
                break;                
                
            case DataBuffer.TYPE_USHORT: 
            case DataBuffer.TYPE_SHORT:  
                map.m_ushortModel = computeColorModel(16, 65536, min, max);
                break;                
        }
        
        return map;
    }

    /**
     * Only byte and unsigned-short types report a range to scale within.
     */
    public int[] getScalableRange(int dataType) {
        if(dataType == DataBuffer.TYPE_BYTE)
            return new int[] { 0, 255 };
        
        if(dataType == DataBuffer.TYPE_USHORT)
            return new int[] { 0, 65535 };
            
        return null;
    }
    
    public ImageOp getImageOp(int dataType) {
        return null;
    }
}
