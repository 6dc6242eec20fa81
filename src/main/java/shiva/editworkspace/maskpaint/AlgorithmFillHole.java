/*
 * Fills enclosed holes in a byte mask. Zero voxels that connect through other zero voxels to the
 * volume's outer faces are written as 0, and every other voxel, object or enclosed hole, is
 * written as 255. One raster pass labels zero voxels from their left, previous-row and
 * previous-plane neighbours, joining labels in the nested Id union-find structure. Label 1 stands
 * for the border and is joined in for the first and last row, column and plane. A second pass
 * writes each voxel by whether its label's root is label 1.
 */
package shiva.editworkspace.maskpaint;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.util.Vector;

import shiva.volume.VolumeBuffer;

public class AlgorithmFillHole {
    /**
     * A union-find node is a root when m_original is itself. A union always makes the smaller m_id
     * the root, so label 1 stays the root of the border set.
     */
    private static final class Id {
        private final int m_id;
        private Id m_original = this;
        
        public Id(int id) {
            m_id = id;
        }
        
        public int getId() {
            return m_id;
        }
        
        public Id getOriginal() {
            if(m_original == this)
                return this;
            
            return m_original.getOriginal();
        }
        
        public Id setSimilar(Id id) {
            if(this == id)
                return this;
                
            id = id.getOriginal();
            Id original = this.getOriginal();
            
            if(original == id)
                return original;
                
            if(original.m_id < id.m_id) {
                id.m_original = original;
                m_original = original;
                return original;
            }
            
            original.m_original = id;
            return id;
        }
    }
    
    
    public static void fill(VolumeBuffer vb) throws OutOfMemoryError {
        int[] dimSize = vb.getDimSize();
        DataBuffer buffer = vb.getDataBuffer();
        
        if(buffer instanceof DataBufferByte) {
            // Only byte buffers are processed; volumes with any other buffer type are left
            // unchanged.
            fill(((DataBufferByte)buffer).getData(),
                 dimSize);
        }
    }
    
    private static void fill(byte[] buffer, int[] dimSize) {
        // One label index per voxel. Object voxels keep 0, which is the null entry at idBuffer
        // index 0, so neighbour lookups see them as unlabelled.
        int[] countBuffer = new int[buffer.length];
        Vector idBuffer = new Vector();
        
        int z = dimSize[2];
        int x = dimSize[0];
        int y = dimSize[1];
        int rowSize = x;
        int planeSize = x * y;
        
        idBuffer.add(null);            
        Id one = new Id(1);                
        idBuffer.add(one);
        
        Id thisId, prevId, prevRow;
        int offset = 0;   
        
        for(int i = 0; i < z; i++) {
            for(int j = 0; j < y; j++) {
                // Starting each row with label 1 as the left neighbour joins the first column to
                // the border.
                prevId = one;
                
                for(int k = 0; k < x; k++) {
                    if(buffer[offset] != 0) {
                        // it is voxel of main object
                        //    nothing to do here
                        offset++;
                        prevId = null;
                        continue;
                    }
                    
                    //  it is voxel of background object 
                    if(i > 0) {
                        // Offset is i*planeSize + j*rowSize + k, so offset-planeSize is the same
                        // x,y position one plane back.
                        thisId = (Id)idBuffer.get(countBuffer[offset-planeSize]);
                    } else {
                        thisId = one;
                    }
                        
                    if(j > 0) {
                        prevRow = (Id)idBuffer.get(countBuffer[offset-rowSize]);
                    } else {
                        prevRow = one;
                    }
                    
                    if(prevRow != null) {
                        if(thisId == null) 
                            thisId = prevRow;
                        else 
                            thisId = thisId.setSimilar(prevRow);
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
                        
                    // The last row and the last plane touch the border too.
                    if(i == z-1 || j == y-1)
                        thisId = thisId.setSimilar(one);
                    // This stores the node's own m_id, not its root; roots are resolved only in
                    // the final pass, once all joins are known.
                    countBuffer[offset++] = thisId.getId();
                    prevId = thisId;
                }
                
                if(prevId != null) {
                    // A row that ends on a zero voxel joins it to the border as the last column.
                    prevId.setSimilar(one);
                }
            }
        }
        
        // map[0] stays false, so object voxels become 255. E.g. a zero voxel enclosed on every
        // side by object voxels gets a fresh label 2 that is never joined to label 1, so it is
        // also written as 255.
        boolean[] map = new boolean[idBuffer.size()];
        
        for(int i = 1; i < map.length; i++) {
            map[i] = (((Id)idBuffer.get(i)).getOriginal() == one);
        }
        
        offset = 0;
        int size = buffer.length;
        
        for(int i = 0; i < size; i++) {
            buffer[i] = (byte)((map[countBuffer[i]]) ? 0 : 255);
        }
    }
}
