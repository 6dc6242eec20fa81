package shiva.editworkspace.maskpaint;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferUShort;

import shiva.volume.VolumeBuffer;

/**
 * Binary morphology done in place on a mask volume. Any nonzero sample counts as set. Dilation
 * writes -1, which sets all bits of the sample. Axis 0 has stride 1, axis 1 has stride dimSize[0],
 * and axis 2 has stride dimSize[0]*dimSize[1].
 */
public class AlgorithmErodeDilate
{
	/**
     * Erode a volume with a 7-voxel (6-neighbour) diamond kernel.
     */
    public static void diamondErode(VolumeBuffer vb) {
    	int dimSize[] = vb.getDimSize();
    	DataBuffer buffer = vb.getDataBuffer();
    	
    	// A buffer that is neither byte nor unsigned short falls through and leaves the volume
    	// unchanged.
    	if (buffer instanceof DataBufferByte){
    		diamondErode(((DataBufferByte)buffer).getData(), dimSize);
    	}else if (buffer instanceof DataBufferUShort){
    		diamondErode(((DataBufferUShort)buffer).getData(), dimSize);
    	}
    }
    
    /**
     * Erodes with the full 3x3x3 kernel. Border handling is the same as in diamondErode.
     */
    public static void squareErode(VolumeBuffer vb) {
    	int dimSize[] = vb.getDimSize();
    	DataBuffer buffer = vb.getDataBuffer();
    	
    	if (buffer instanceof DataBufferByte){
    		squareErode(((DataBufferByte)buffer).getData(), dimSize);
    	}else if (buffer instanceof DataBufferUShort){
    		squareErode(((DataBufferUShort)buffer).getData(), dimSize);
    	}
    }
    
    public static void diamondDilate(VolumeBuffer vb) {
    	int dimSize[] = vb.getDimSize();
    	DataBuffer buffer = vb.getDataBuffer();
    	
    	if (buffer instanceof DataBufferByte){
    		diamondDilate(((DataBufferByte)buffer).getData(), dimSize);
    	}else if (buffer instanceof DataBufferUShort){
    		diamondDilate(((DataBufferUShort)buffer).getData(), dimSize);
    	}
    }
    
    public static void squareDilate(VolumeBuffer vb) {
    	int dimSize[] = vb.getDimSize();
    	DataBuffer buffer = vb.getDataBuffer();
    	
    	if (buffer instanceof DataBufferByte){
    		squareDilate(((DataBufferByte)buffer).getData(), dimSize);
    	}else if (buffer instanceof DataBufferUShort){
    		squareDilate(((DataBufferUShort)buffer).getData(), dimSize);
    	}
    }
    
	/**
     * Erode a volume with a 7-voxel (6-neighbour) diamond kernel.
     */
    private static void diamondErode(byte[] buffer, int[] dimSize) {
    	// Every border voxel ends up 0. A missing neighbour counts as 0, and the last column, row
    	// and plane are cleared outright. So if any dimension is 1, the whole volume is cleared.
    	int d1Length = dimSize[0];
    	int d2Length = dimSize[1];
    	int d3Length = dimSize[2];
        // Keeps the input values of voxels already visited, so clearing a voxel does not affect
        // the test for its later neighbours. Voxel (k-1, j-1) lives at slot d1*j + k. Row 0 and
        // column 0 are never written and read as 0, which erodes the first row and column.
        byte planeBuffer[] = new byte[d1Length * d2Length];  
        int offset = 0,rOffset,pOffset,planeOffset;

        int nextD1Pixel = 1;
        int nextD2Pixel	= dimSize[0];
        int nextD3Pixel	= dimSize[0] * dimSize[1];
		
		offset = pOffset = 0;
		// The counters start at 1 while offset starts at voxel 0, so the voxel visited is x=k-1,
		// y=j-1, z=i-1. The last index of each axis is never visited here, which keeps the reads
		// at +1, +d1 and +d1*d2 in bounds.
		for(int i = 1; i < d3Length; i++) {
			rOffset = pOffset;
			pOffset+= nextD3Pixel;
			
			for (int j = 1; j < d2Length; j++)	{
				offset = rOffset;
				rOffset += nextD2Pixel;
				planeOffset = d1Length * j + 1;
				
				for (int k = 1; k < d1Length; k++) {
					byte b=buffer[offset];
					
					// Slot planeOffset still holds the plane below until this voxel's store overwrites it;
					// during the first plane it is all zero. The x-1 and y-1 neighbours come from
					// this plane's entries. Forward neighbours come from buffer, which is not yet
					// modified there.
					if(b!=0 && (planeBuffer[planeOffset]==0 
							|| planeBuffer[planeOffset-1]==0
							|| planeBuffer[planeOffset-d1Length]==0
							|| buffer[offset+nextD1Pixel]==0 
							|| buffer[offset+nextD2Pixel]==0
							|| buffer[offset+nextD3Pixel]==0) 
					){
						buffer[offset] = 0;
					}
					
					planeBuffer[planeOffset++] = b;						
					offset += nextD1Pixel;
				} // for (k)
				
				// offset now points at the last voxel of the row, so this clears the x = d1-1
				// border.
				buffer[offset] = 0;
				
			} // for(j)
			
			// rOffset now points at the last row of this plane.
			offset = rOffset;

			for (int k = 0; k < d1Length; k++) {
				buffer[offset] = 0;
				offset += nextD1Pixel;
			}
			
		}
		
		// pOffset now points at the start of the last plane.
		rOffset = pOffset;
		
		for (int j = 0; j < d2Length; j++) {
			offset = rOffset;
			rOffset += nextD2Pixel;
			
			for (int k = 0; k < d1Length; k++) {
				buffer[offset] = 0;
				offset += nextD1Pixel;
			}
		}
		
    }
    
    /**
     * Same steps as the byte overload, on 16-bit samples.
     */
    private static void diamondErode(short[] buffer, int[] dimSize) {
    	int d1Length = dimSize[0];
    	int d2Length = dimSize[1];
    	int d3Length = dimSize[2];
        short planeBuffer[] = new short[d1Length * d2Length];  
        int offset = 0,rOffset,pOffset,planeOffset;

        int nextD1Pixel = 1;
        int nextD2Pixel	= dimSize[0];
        int nextD3Pixel	= dimSize[0] * dimSize[1];
		
		offset = pOffset = 0;
		for(int i = 1; i < d3Length; i++) {
			rOffset = pOffset;
			pOffset+= nextD3Pixel;
			
			for (int j = 1; j < d2Length; j++)	{
				offset = rOffset;
				rOffset += nextD2Pixel;
				planeOffset = d1Length * j + 1;
				
				for (int k = 1; k < d1Length; k++) {
					short b=buffer[offset];
					
					if(b!=0 && (planeBuffer[planeOffset]==0 
							|| planeBuffer[planeOffset-1]==0
							|| planeBuffer[planeOffset-d1Length]==0
							|| buffer[offset+nextD1Pixel]==0 
							|| buffer[offset+nextD2Pixel]==0
							|| buffer[offset+nextD3Pixel]==0) 
					){
						buffer[offset] = 0;
					}
					
					planeBuffer[planeOffset++] = b;						
					offset += nextD1Pixel;
				} // for (k)
				
				buffer[offset] = 0;
				
			} // for(j)
			
			offset = rOffset;

			for (int k = 0; k < d1Length; k++) {
				buffer[offset] = 0;
				offset += nextD1Pixel;
			}
			
		}
		
		rOffset = pOffset;
		
		for (int j = 0; j < d2Length; j++) {
			offset = rOffset;
			rOffset += nextD2Pixel;
			
			for (int k = 0; k < d1Length; k++) {
				buffer[offset] = 0;
				offset += nextD1Pixel;
			}
		}
		
    }
    
    /**
     * Dilate a volume with a 7-voxel (6-neighbour) diamond kernel.
     */
    private static void diamondDilate(byte[] buffer, int[] dimSize) {
    	// Only voxels that were nonzero on entry spread, so one call grows the mask by exactly one
    	// face step. Border voxels keep their value. Forward reads are guarded by index checks
    	// instead of by clearing.
    	int d1Length = dimSize[0];
    	int d2Length = dimSize[1];
    	int d3Length = dimSize[2];
        // Padded by one row and one column at the low end (stride d1+1), so the x-1 and y-1 reads
        // land in slots that are never written. Example with d1=4: voxel (0,0) uses slot 6, and
        // its x-1 and y-1 slots 5 and 1 are padding.
        byte planeBuffer[] = new byte[(d1Length+1) * (d2Length+1)];
        int offset = 0,rOffset,pOffset,planeOffset;
        
        int nextD1Pixel = 1;
        int nextD2Pixel = dimSize[0];
        int nextD3Pixel = dimSize[0] * dimSize[1];
		
		offset = pOffset = 0;
		for(int i = 0; i < d3Length; i++){
			
			rOffset = pOffset;
			pOffset += nextD3Pixel;
			
			for (int j = 0; j < d2Length; j++) {
				offset = rOffset;
				rOffset += nextD2Pixel;
				
				// plane Offset has dimensions +1, no -1 !
				planeOffset = (d1Length + 1)*((j) + 1)+1;
				
				for (int k = 0; k < d1Length; k++) {
					byte b = buffer[offset];
					
					// planeOffset still holds the plane below until the later store puts this voxel's
					// input value there.
					if(b==0 && 
							(planeBuffer[planeOffset]!=0
							|| planeBuffer[planeOffset-1]!=0
							|| planeBuffer[planeOffset-d1Length-1]!=0
							|| k<d1Length-1 && buffer[offset+nextD1Pixel]!=0 
							|| j<d2Length-1 && buffer[offset+nextD2Pixel]!=0
							|| i<d3Length-1 && buffer[offset+nextD3Pixel]!=0)
					){
						buffer[offset] = (byte)-1;
					} // if (b==0 && ...)
					
					planeBuffer[planeOffset++] = b;
					offset += nextD1Pixel;
				} // for k
			} // for j
		} // for i
		
    }
    
    /**
     * Same steps as the byte overload, on 16-bit samples.
     */
    private static void diamondDilate(short[] buffer, int[] dimSize) {
    	int d1Length = dimSize[0];
    	int d2Length = dimSize[1];
    	int d3Length = dimSize[2];
        short planeBuffer[] = new short[(d1Length+1) * (d2Length+1)];
        int offset = 0,rOffset,pOffset,planeOffset;
        
        int nextD1Pixel = 1;
        int nextD2Pixel = dimSize[0];
        int nextD3Pixel = dimSize[0] * dimSize[1];
		
		offset = pOffset = 0;
		for(int i = 0; i < d3Length; i++){
			
			rOffset = pOffset;
			pOffset += nextD3Pixel;
			
			for (int j = 0; j < d2Length; j++) {
				offset = rOffset;
				rOffset += nextD2Pixel;
				
				// plane Offset has dimensions +1, no -1 !
				planeOffset = (d1Length + 1)*((j) + 1)+1;
				
				for (int k = 0; k < d1Length; k++) {
					short b = buffer[offset];
					
					if(b==0 && 
							(planeBuffer[planeOffset]!=0
							|| planeBuffer[planeOffset-1]!=0
							|| planeBuffer[planeOffset-d1Length-1]!=0
							|| k<d1Length-1 && buffer[offset+nextD1Pixel]!=0 
							|| j<d2Length-1 && buffer[offset+nextD2Pixel]!=0
							|| i<d3Length-1 && buffer[offset+nextD3Pixel]!=0)
					){
						buffer[offset] = (short)-1;
					} // if (b==0 && ...)
					
					planeBuffer[planeOffset++] = b;
					offset += nextD1Pixel;
				} // for k
			} // for j
		} // for i
		
    }
    /**
     * Erode a volume with a 3x3x3 square kernel.
     */
    // Clears a mask pixel if any of its neighbouring pixels in the same or an
    // adjacent slice is 0, or if it is an edge pixel.
	private static void squareErode(byte[] buffer, int[] dimSize) {		
    	// Visits and border clearing follow diamondErode. Slot d1*y + x holds voxel (x, y).
    	int d1Length = dimSize[0];
    	int d2Length = dimSize[1];
    	int d3Length = dimSize[2];
    	int planeSize= d1Length * d2Length;
        // planeBuffer holds the input of this plane and planeBuffer2 that of the plane below (all
        // 0 for the first plane). The first row and column are cleared by the k==1 and j==1 tests.
        byte planeBuffer[] = new byte[planeSize],
        	 planeBuffer2[]= new byte[planeSize], pb[];
    	
        int offset = 0, rOffset, pOffset = 0, planeOffset;
        
        int nextD1Pixel = 1;
        int nextD2Pixel = dimSize[0];
        int nextD3Pixel = dimSize[0] * dimSize[1];
		
        // all planes but the last, which is cleared below
		for(int i = 1; i < d3Length; i++) {
					
			rOffset = pOffset;
			pb = planeBuffer2; planeBuffer2 = planeBuffer; planeBuffer = pb;
			System.arraycopy(buffer, pOffset, planeBuffer, 0, planeSize);
			pOffset += nextD3Pixel;

			// all rows but the last, which is cleared after the loop
			for (int j = 1; j < d2Length; j++)	{
				offset = rOffset;
				rOffset += nextD2Pixel;
				planeOffset = d1Length * (j - 1);
		
				// all pixels but the last in the row, which is cleared after the loop
				for (int k = 1; k < d1Length; k++) {
					byte b=buffer[offset];
					
					// Checks the nine voxels below from planeBuffer2, the four behind in this
					// plane from planeBuffer, and the four ahead and the nine above from buffer.
					// That makes 26 in all.
					if(b!=0 && (k==1 || j==1 || planeBuffer2[planeOffset]==0 
									|| planeBuffer[planeOffset-1]==0	
									|| planeBuffer[planeOffset-d1Length]==0
									|| planeBuffer[planeOffset-d1Length-1]==0
									|| planeBuffer[planeOffset-d1Length+1]==0
									|| planeBuffer2[planeOffset+1]==0
									|| planeBuffer2[planeOffset+d1Length]==0
									|| planeBuffer2[planeOffset+d1Length-1]==0
									|| planeBuffer2[planeOffset+d1Length+1]==0
									|| planeBuffer2[planeOffset-d1Length-1]==0
									|| planeBuffer2[planeOffset-d1Length]==0
									|| planeBuffer2[planeOffset-d1Length+1]==0
									|| planeBuffer2[planeOffset-1]==0
									|| buffer[offset+nextD1Pixel]==0 
									|| buffer[offset+nextD2Pixel]==0
									|| buffer[offset+nextD3Pixel]==0
									|| buffer[offset+nextD3Pixel			-nextD2Pixel]==0 
									|| buffer[offset+nextD3Pixel			-nextD2Pixel-1]==0 
									|| buffer[offset+nextD3Pixel			-nextD2Pixel+1]==0 
									|| buffer[offset+nextD3Pixel							-1]==0 	
									|| buffer[offset+nextD3Pixel							+1]==0 	
									|| buffer[offset			+nextD2Pixel				-1]==0 	
									|| buffer[offset			+nextD2Pixel				+1]==0 
									|| buffer[offset+nextD3Pixel+nextD2Pixel				-1]==0 
									|| buffer[offset+nextD3Pixel+nextD2Pixel				]==0 
									|| buffer[offset+nextD3Pixel+nextD2Pixel				+1]==0 
								   	)	
					){
						buffer[offset] = 0;
					}
					planeOffset++;
					offset+= nextD1Pixel;
				} // for (k)
				
				buffer[offset] = 0;
				
			}	// for (j)
			
			offset = rOffset;
		
			for (int k = 0; k < d1Length; k++) {
				buffer[offset] = 0;
				offset += nextD1Pixel;
			}
		} // for (i)
		
		rOffset = pOffset;
		
		for (int j = 0; j < d2Length; j++) {
			offset = rOffset;
			rOffset += nextD2Pixel;
			
			for (int k = 0; k < d1Length; k++) {
				buffer[offset] = 0;
				offset += nextD1Pixel;
			}
		}
		
	}
	
	/**
	 * Same steps as the byte overload, on 16-bit samples.
	 */
	private static void squareErode(short[] buffer, int[] dimSize) {		
    	int d1Length = dimSize[0];
    	int d2Length = dimSize[1];
    	int d3Length = dimSize[2];
    	int planeSize= d1Length * d2Length;
        short planeBuffer[] = new short[planeSize],
        	  planeBuffer2[]= new short[planeSize], pb[];
    	
        int offset = 0, rOffset, pOffset = 0, planeOffset;
        
        int nextD1Pixel = 1;
        int nextD2Pixel = dimSize[0];
        int nextD3Pixel = dimSize[0] * dimSize[1];
		
        // all planes but the last, which is cleared below
		for(int i = 1; i < d3Length; i++) {
					
			rOffset = pOffset;
			pb = planeBuffer2; planeBuffer2 = planeBuffer; planeBuffer = pb;
			System.arraycopy(buffer, pOffset, planeBuffer, 0, planeSize);
			pOffset += nextD3Pixel;

			// all rows but the last, which is cleared after the loop
			for (int j = 1; j < d2Length; j++)	{
				offset = rOffset;
				rOffset += nextD2Pixel;
				planeOffset = d1Length * (j - 1);
		
				// all pixels but the last in the row, which is cleared after the loop
				for (int k = 1; k < d1Length; k++) {
					short b=buffer[offset];
					
					if(b!=0 && (k==1 || j==1 || planeBuffer2[planeOffset]==0 
									|| planeBuffer[planeOffset-1]==0	
									|| planeBuffer[planeOffset-d1Length]==0
									|| planeBuffer[planeOffset-d1Length-1]==0
									|| planeBuffer[planeOffset-d1Length+1]==0
									|| planeBuffer2[planeOffset+1]==0
									|| planeBuffer2[planeOffset+d1Length]==0
									|| planeBuffer2[planeOffset+d1Length-1]==0
									|| planeBuffer2[planeOffset+d1Length+1]==0
									|| planeBuffer2[planeOffset-d1Length-1]==0
									|| planeBuffer2[planeOffset-d1Length]==0
									|| planeBuffer2[planeOffset-d1Length+1]==0
									|| planeBuffer2[planeOffset-1]==0
									|| buffer[offset+nextD1Pixel]==0 
									|| buffer[offset+nextD2Pixel]==0
									|| buffer[offset+nextD3Pixel]==0
									|| buffer[offset+nextD3Pixel			-nextD2Pixel]==0 
									|| buffer[offset+nextD3Pixel			-nextD2Pixel-1]==0 
									|| buffer[offset+nextD3Pixel			-nextD2Pixel+1]==0 
									|| buffer[offset+nextD3Pixel							-1]==0 	
									|| buffer[offset+nextD3Pixel							+1]==0 	
									|| buffer[offset			+nextD2Pixel				-1]==0 	
									|| buffer[offset			+nextD2Pixel				+1]==0 
									|| buffer[offset+nextD3Pixel+nextD2Pixel				-1]==0 
									|| buffer[offset+nextD3Pixel+nextD2Pixel				]==0 
									|| buffer[offset+nextD3Pixel+nextD2Pixel				+1]==0 
								   	)	
					){
						buffer[offset] = 0;
					}
					planeOffset++;
					offset+= nextD1Pixel;
				} // for (k)
				
				buffer[offset] = 0;
				
			}	// for (j)
			
			offset = rOffset;
		
			for (int k = 0; k < d1Length; k++) {
				buffer[offset] = 0;
				offset += nextD1Pixel;
			}
		} // for (i)
		
		rOffset = pOffset;
		
		for (int j = 0; j < d2Length; j++) {
			offset = rOffset;
			rOffset += nextD2Pixel;
			
			for (int k = 0; k < d1Length; k++) {
				buffer[offset] = 0;
				offset += nextD1Pixel;
			}
		}
		
	}
	
    /**
     * Dilate a volume with a 3x3x3 square kernel.
     */
    
    // Sets a pixel if any of its neighbouring pixels in the same or an
    // adjacent slice is set.
	private static void squareDilate(byte[] buffer, int[] dimSize) {			
    	// Reads the nine voxels of the plane below from planeBuffer and the four earlier voxels of
    	// this plane from planeBuffer2. It reads the four later voxels of this plane in scan order
    	// and the nine of the plane above from buffer, which still holds input values there.
    	int d1Length = dimSize[0];
    	int d2Length = dimSize[1];
    	int d3Length = dimSize[2];
    	// Padded by one on every side (stride d1+2), so all nine reads from the plane below need
    	// no bounds check. The ring is never written and reads as 0. Example with d1=4, d2=3:
    	// 6x5=30 slots. Voxel (0,0) uses slot 7, whose ring neighbours are 0, 1, 2, 6 and 12. The
    	// last voxel uses slot 22, which reaches at most slot 29.
    	int planeSize= (d1Length+2)*(d2Length+2);
        byte planeBuffer[] = new byte[planeSize],  
        	 planeBuffer2[]= new byte[planeSize];
        byte pb[]	= null;
    	
        int offset = 0, rOffset, pOffset = 0, planeOffset;
        
        int nextD1Pixel = 1;
        int nextD2Pixel = dimSize[0];
        int nextD3Pixel = dimSize[0] * dimSize[1];
		
        for (int i = 0; i < d3Length; i++) {
			rOffset = pOffset;
			pOffset += nextD3Pixel;
			
			// After the swap, planeBuffer holds the input values of the previous plane.
			// planeBuffer2 holds values two planes old and is overwritten with this plane. During
			// the first plane both are all zero, so the plane below reads as empty.
			pb=planeBuffer;
			planeBuffer = planeBuffer2;
			planeBuffer2= pb;
			
			for(int j = 0; j < d2Length; j++) {
				offset = rOffset;
				rOffset += nextD2Pixel;

				// plane Offset has dimensions +2!
				planeOffset = (d1Length + 2)*((j) + 1)+1;

				for (int k = 0; k < d1Length; k++)	{
					byte b  = buffer[offset];

					// buffer has no padding, so its reads are guarded: i for the plane above, j
					// for the rows above and below, k for x-1 and x+1.
					if(b==0 &&
							(planeBuffer[planeOffset]!=0
							|| planeBuffer[planeOffset-1]!=0	
							|| planeBuffer[planeOffset-d1Length-2]!=0
							|| planeBuffer[planeOffset-d1Length-3]!=0
							|| planeBuffer[planeOffset-d1Length-1]!=0
							|| planeBuffer[planeOffset+1]!=0
							|| planeBuffer[planeOffset+d1Length+1]!=0
							|| planeBuffer[planeOffset+d1Length+2]!=0
							|| planeBuffer[planeOffset+d1Length+3]!=0
							// this plane's input behind, stored earlier in planeBuffer2
							|| planeBuffer2[planeOffset-1]!=0
							|| planeBuffer2[planeOffset-d1Length-3]!=0
							|| planeBuffer2[planeOffset-d1Length-2]!=0
							|| planeBuffer2[planeOffset-d1Length-1]!=0
							// not if last in row of pixels of plane:
							|| k<d1Length-1 && buffer[offset+nextD1Pixel]!=0 
							// not if last row of pixels of plane:
							|| j<d2Length-1 && buffer[offset+nextD2Pixel]!=0
							// not if last plane:
							|| i<d3Length-1 && buffer[offset+nextD3Pixel]!=0
							// not if first row of pixels of plane:
							|| (i<d3Length-1 &&  j>0)
							 && (buffer[offset+nextD3Pixel-nextD2Pixel]!=0	
									|| k>0  				&& buffer[offset+nextD3Pixel		-nextD2Pixel-1]!=0
									|| k<d1Length-1 	&& buffer[offset+nextD3Pixel		-nextD2Pixel+1]!=0
								)	
							// not if last plane:
							|| i<d3Length-1 &&    (		k>0 && buffer[offset+nextD3Pixel						-1]!=0	
									|| 										k<d1Length-1  &&  buffer[offset+nextD3Pixel							+1]!=0 	)	
							// not if last row of pixels of plane:
							|| (j<d2Length-1 &&   (k>0 && buffer[offset			+nextD2Pixel				-1]!=0 	
									|| k<d1Length-1 && buffer[offset			+nextD2Pixel				+1]!=0 	)
								)						
							|| (i<d3Length-1 &&	j<d2Length-1 && (k>0 && buffer[offset+nextD3Pixel+nextD2Pixel				-1]!= 0 
									|| buffer[offset+nextD3Pixel+nextD2Pixel			]	!=0 
									|| k<d1Length-1 && buffer[offset+nextD3Pixel+nextD2Pixel			+1]!= 0 )
								)
							)
					){
						buffer[offset] = (byte)-1;
					}
					
					// Stores the input value so the next plane tests original voxels, not dilated
					// ones.
					planeBuffer2[planeOffset++] = b;									
					offset+= nextD1Pixel;
				} // for (k)
			} // for (j)
		} //for (i)
		
	}
	
	/**
	 * Same steps as the byte overload, on 16-bit samples.
	 */
	private static void squareDilate(short[] buffer, int[] dimSize) {			
    	int d1Length = dimSize[0];
    	int d2Length = dimSize[1];
    	int d3Length = dimSize[2];
    	int planeSize= (d1Length+2)*(d2Length+2);
        short planeBuffer[] = new short[planeSize],  
        	  planeBuffer2[]= new short[planeSize];
        short pb[]	=	null;
    	
        int offset = 0, rOffset, pOffset = 0, planeOffset;
        
        int nextD1Pixel = 1;
        int nextD2Pixel = dimSize[0];
        int nextD3Pixel = dimSize[0] * dimSize[1];
		
        for (int i = 0; i < d3Length; i++) {
			rOffset = pOffset;
			pOffset += nextD3Pixel;
			
			pb=planeBuffer;
			planeBuffer = planeBuffer2;
			planeBuffer2= pb;
			
			for(int j = 0; j < d2Length; j++) {
				offset = rOffset;
				rOffset += nextD2Pixel;

				// plane Offset has dimensions +2!
				planeOffset = (d1Length + 2)*((j) + 1)+1;

				for (int k = 0; k < d1Length; k++)	{
					short b = buffer[offset];

					if(b==0 &&
							(planeBuffer[planeOffset]!=0
							|| planeBuffer[planeOffset-1]!=0	
							|| planeBuffer[planeOffset-d1Length-2]!=0
							|| planeBuffer[planeOffset-d1Length-3]!=0
							|| planeBuffer[planeOffset-d1Length-1]!=0
							|| planeBuffer[planeOffset+1]!=0
							|| planeBuffer[planeOffset+d1Length+1]!=0
							|| planeBuffer[planeOffset+d1Length+2]!=0
							|| planeBuffer[planeOffset+d1Length+3]!=0
							// this plane's input behind, stored earlier in planeBuffer2
							|| planeBuffer2[planeOffset-1]!=0
							|| planeBuffer2[planeOffset-d1Length-3]!=0
							|| planeBuffer2[planeOffset-d1Length-2]!=0
							|| planeBuffer2[planeOffset-d1Length-1]!=0
							// not if last in row of pixels of plane:
							|| k<d1Length-1 && buffer[offset+nextD1Pixel]!=0 
							// not if last row of pixels of plane:
							|| j<d2Length-1 && buffer[offset+nextD2Pixel]!=0
							// not if last plane:
							|| i<d3Length-1 && buffer[offset+nextD3Pixel]!=0
							// not if first row of pixels of plane:
							|| (i<d3Length-1 &&  j>0)
							 && (buffer[offset+nextD3Pixel-nextD2Pixel]!=0	
									|| k>0  				&& buffer[offset+nextD3Pixel		-nextD2Pixel-1]!=0
									|| k<d1Length-1 	&& buffer[offset+nextD3Pixel		-nextD2Pixel+1]!=0
								)	
							// not if last plane:
							|| i<d3Length-1 &&    (		k>0 && buffer[offset+nextD3Pixel						-1]!=0	
									|| 										k<d1Length-1  &&  buffer[offset+nextD3Pixel							+1]!=0 	)	
							// not if last row of pixels of plane:
							|| ((j<d2Length-1 &&   (k>0 && buffer[offset			+nextD2Pixel				-1]!=0 	
									|| k<d1Length-1 && buffer[offset			+nextD2Pixel				+1]!=0 	)
								)						
							|| (i<d3Length-1 &&	j<d2Length-1 && (k>0 && buffer[offset+nextD3Pixel+nextD2Pixel				-1]!= 0 
									|| buffer[offset+nextD3Pixel+nextD2Pixel			]	!=0 
									|| k<d1Length-1 && buffer[offset+nextD3Pixel+nextD2Pixel			+1]!= 0 )
								)
							)
									)
					){
						buffer[offset] = (short)-1;
					}
					
					planeBuffer2[planeOffset++] = b;									
					offset+= nextD1Pixel;
				} // for (k)
			} // for (j)
		} // for (i)
		
	}
}
