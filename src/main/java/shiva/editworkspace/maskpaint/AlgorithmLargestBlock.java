/*
 * Keeps only the largest 6-connected group of nonzero voxels in a byte, unsigned-short or short
 * volume, writing it as the type's full value and every other voxel as 0. Each buffer type runs
 * the same raster pass. A nonzero voxel takes the label of its left, previous-row or
 * previous-plane neighbour, and labels that meet are merged in the Id union-find structure with
 * voxel counts summed at the root. The largest root is tracked as each run of nonzero voxels in a
 * row closes. A final pass keeps the voxels whose label's root is that one.
 */
package shiva.editworkspace.maskpaint;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.util.Vector;

import shiva.volume.VolumeBuffer;

public class AlgorithmLargestBlock {
    /**
     * Label of one connected set of object voxels, with a voxel count. The constructor argument is
     * the label number used as the idBuffer index.
     */
    private static final class Id {
        /**
         * m_id is the idBuffer index. m_count is meaningful only on a root, where it holds the
         * set's voxel total.
         */
        private final int m_id;
        private int m_count;
        private Id m_original = this;
        
        public Id(int id) {
            m_id = id;
        }
        
        public int getId() {
            // Returns the root's number, so a label written to countBuffer is the root at that
            // moment; later merges can change the root, which the final pass resolves through
            // getOriginal.
            return getOriginal().m_id;
        }
        
        public void inc() {
            m_count++;
        }
        
        public int getCount() {
            return m_count;
        }
        
        public Id getOriginal() {
            if(m_original == this)
                return this;
            
            return m_original.getOriginal();
        }
        
        /**
         * Joins two sets and returns the new root, always the one with the smaller m_id, adding
         * the absorbed root's count to it. E.g. roots 3 (count 5) and 7 (count 2) give root 3 with
         * count 7.
         */
        public Id setSimilar(Id id) {
            if(this == id)
                return this;
                
            id = id.getOriginal();
            Id original = this.getOriginal();
            
            if(original == id)
                return original;
            
            if(original.m_id < id.m_id) {
                id.m_original = original;
                original.m_count += id.m_count;
                m_original = original;
                return original;
            }
            
            id.m_count += original.m_count;
            original.m_original = id;
            return id;
        }
    }
    
    
    public static void selectLargestBlock(VolumeBuffer vb) throws OutOfMemoryError {
        int[] dimSize = vb.getDimSize();
        DataBuffer buffer = vb.getDataBuffer();
        
        // Only byte, unsigned-short and short buffers are processed; any other buffer type is left
        // unchanged.
        if(buffer instanceof DataBufferByte) {
            selectLargestBlock(((DataBufferByte)buffer).getData(),
                               dimSize);
        } else if(buffer instanceof DataBufferUShort) {
            selectLargestBlock(((DataBufferUShort)buffer).getData(),
                               dimSize);
        } else if(buffer instanceof DataBufferShort) {
            selectLargestBlock(((DataBufferShort)buffer).getData(),
                               dimSize);
        }
    }
    
    private static void selectLargestBlock(byte[] buffer, int[] dimSize) {
        // Background voxels keep label 0, whose idBuffer entry is null, so neighbour lookups treat
        // them as unlabelled.
        int[] countBuffer = new int[buffer.length];
        Vector idBuffer = new Vector();
        
        int z = dimSize[2];
        int x = dimSize[0];
        int y = dimSize[1];
        int rowSize = x;
        int planeSize = x * y;
        
        // zero is never added to idBuffer. If the volume has no nonzero voxel, maxId stays zero,
        // no label maps to it, and the whole buffer becomes 0.
        Id zero = new Id(0); 
        idBuffer.add(null);            
        Id maxId = zero;
        int maxCount = 0;
        
        Id thisId, prevId, prevRow;
        int offset = 0;
        int k;    
        
        for(int i = 0; i < z; i++) {
            for(int j = 0; j < y; j++) {
                prevId = null;
                
                for(k = 0; k < x; k++) {                    
                    if(buffer[offset] == 0) {
                        // it is voxel of background
                        offset++;
                        
                        // A run of object voxels ends here. prevId was resolved to its root at the
                        // run's last voxel, so its count is the set's full size so far.
                        if(prevId != null) {
                            // Strict > keeps the first set to reach a size when sizes tie. A later
                            // merge that absorbs maxId yields a root whose count exceeds maxCount,
                            // and that root is recorded when its own run closes.
                            if(prevId.getCount() > maxCount) {
                                maxId = prevId;
                                maxCount = prevId.getCount();
                            }
                            
                            prevId = null;
                        }
                        
                        continue;
                    }
                    
                    //  it is voxel of an object 
                    if(i > 0) {
                        thisId = (Id)idBuffer.get(countBuffer[offset-planeSize]);
                    } else {
                        thisId = null;
                    }
                        
                    if(j > 0) {                        
                        prevRow = (Id)idBuffer.get(countBuffer[offset-rowSize]);
                        
                        if(prevRow != null) {
                            if(thisId == null) 
                                thisId = prevRow;
                            else 
                                thisId = thisId.setSimilar(prevRow);
                        }
                    }
                    
                    if(prevId != null) {
                        if(thisId == null) 
                            thisId = prevId;
                        else 
                            thisId = thisId.setSimilar(prevId);
                    }
                    
                    if(thisId == null) {
                        thisId = new Id(idBuffer.size());
                        idBuffer.add(thisId);
                    } 
                        
                    // Counting on the resolved root keeps each set's total in one place, where
                    // setSimilar expects it.
                    thisId = thisId.getOriginal();
                    thisId.inc();
                    countBuffer[offset++] = thisId.getId();
                    prevId = thisId;
                }
                
                // A run that reaches the end of the row closes here as well.
                if(prevId != null) {
                    if(prevId.getCount() > maxCount) {
                        maxId = prevId;
                        maxCount = prevId.getCount();
                    }
                    
                    prevId = null;
                }
            }
        }
        
        // map[i] marks labels whose set is the largest; map[0] for background stays false.
        boolean[] map = new boolean[idBuffer.size()];
        
        for(int i = 1; i < map.length; i++) {
            map[i] = (((Id)idBuffer.get(i)).getOriginal() == maxId);
        }
        
        offset = 0;
        int size = buffer.length;
        
        for(int i = 0; i < size; i++) {
            buffer[i] = (byte)((map[countBuffer[i]]) ? 255: 0);
        }
    }
   
    
    
    /**
     * Same pass as the byte version. Any nonzero short, including negative ones, counts as an
     * object voxel.
     */
    private static void selectLargestBlock(short[] buffer, int[] dimSize) {
        int[] countBuffer = new int[buffer.length];
        Vector idBuffer = new Vector();
        
        int z = dimSize[2];
        int x = dimSize[0];
        int y = dimSize[1];
        int rowSize = x;
        int planeSize = x * y;
        
        Id zero = new Id(0); 
        idBuffer.add(null);            
        Id maxId = zero;
        int maxCount = 0;
        
        Id thisId, prevId, prevRow;
        int offset = 0;
        int k;    
        
        for(int i = 0; i < z; i++) {
            for(int j = 0; j < y; j++) {
                prevId = null;
                
                for(k = 0; k < x; k++) {                    
                    if(buffer[offset] == 0) {
                        // it is voxel of background
                        offset++;
                        
                        if(prevId != null) {
                            if(prevId.getCount() > maxCount) {
                                maxId = prevId;
                                maxCount = prevId.getCount();
                            }
                            
                            prevId = null;
                        }
                        
                        continue;
                    }
                    
                    //  it is voxel of an object 
                    if(i > 0) {
                        thisId = (Id)idBuffer.get(countBuffer[offset-planeSize]);
                    } else {
                        thisId = null;
                    }
                        
                    if(j > 0) {                        
                        prevRow = (Id)idBuffer.get(countBuffer[offset-rowSize]);
                        
                        if(prevRow != null) {
                            if(thisId == null) 
                                thisId = prevRow;
                            else 
                                thisId = thisId.setSimilar(prevRow);
                        }
                    }
                    
                    if(prevId != null) {
                        if(thisId == null) 
                            thisId = prevId;
                        else 
                            thisId = thisId.setSimilar(prevId);
                    }
                    
                    if(thisId == null) {
                        thisId = new Id(idBuffer.size());
                        idBuffer.add(thisId);
                    } 
                        
                    thisId = thisId.getOriginal();
                    thisId.inc();
                    countBuffer[offset++] = thisId.getId();
                    prevId = thisId;
                }
                
                if(prevId != null) {
                    if(prevId.getCount() > maxCount) {
                        maxId = prevId;
                        maxCount = prevId.getCount();
                    }
                    
                    prevId = null;
                }
            }
        }
        
        boolean[] map = new boolean[idBuffer.size()];
        
        for(int i = 1; i < map.length; i++) {
            map[i] = (((Id)idBuffer.get(i)).getOriginal() == maxId);
        }
        
        offset = 0;
        int size = buffer.length;
        
        for(int i = 0; i < size; i++) {
            // 65535 cast to short keeps all 16 bits set, which reads as 65535 unsigned and -1
            // signed.
            buffer[i] = (short)((map[countBuffer[i]]) ? 65535: 0);
        }
    }

}
