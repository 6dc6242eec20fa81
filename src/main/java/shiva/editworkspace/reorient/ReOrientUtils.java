/*
 * Static routines that build a reoriented copy of a volume: a mirror along one axis, a 180-degree
 * rotation about one axis, and a 90-degree rotation in the plane of two axes. Each visits every
 * voxel with i, j and k running over dims 2, 1 and 0, and uses the linear offset (dimSize[1]*i +
 * j)*dimSize[0] + k, so dim 0 varies fastest. Byte, short, unsigned short and int buffers are
 * copied element by element; any other buffer type yields null. The source is only read. mirror
 * and rotate180 keep its dimensions, while rotate90 exchanges two of them along with their step
 * sizes and start positions.
 */
package shiva.editworkspace.reorient;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.util.Hashtable;

import shiva.util.VolumeBufferUtils;
import shiva.volume.VolumeBuffer;
import shiva.volume.VolumeInfo;

public class ReOrientUtils {

	/**
	 * Mirrors the given VolumeBuffer along the given dim and returns the
	 * resulting VolumeBuffer
	 * 
	 * @param dim Dimension to mirror along
	 * @param volume VolumeBuffer to mirror
	 * @return The reoriented VolumeBuffer
	 */
	public static VolumeBuffer mirror(VolumeBuffer volume, int dim) {
		
		// The output keeps the source's buffer type, and its dims, which the destination offsets
		// assume. It is created before the type is checked.
		VolumeBuffer newVB = VolumeBufferUtils.createVolumeBufferFromTemplate(
				volume, volume.getBufferType());		
		int[] dimSize = volume.getDimSize();

		switch (volume.getBufferType()) {
		case DataBuffer.TYPE_BYTE:
		{
			byte[] src = ((DataBufferByte)volume.getDataBuffer()).getData();
			byte[] dst = ((DataBufferByte)newVB.getDataBuffer()).getData();

			for (int i=0;i<dimSize[2];i++) {
				for (int j=0;j<dimSize[1];j++) {
					for (int k=0;k<dimSize[0];k++) {	
						int newI = i;
						int newJ = j;
						int newK = k;
						// dim 2 flips i, dim 1 flips j, and 0 or any other value flips k. With
						// dimSize {4,3,2} and dim 0, destination offset 0 (k=0) takes source k=3,
						// offset 3, so each row is reversed.
						if (dim == 2) 
							newI = dimSize[2] - i - 1;								
						else if (dim == 1)
							newJ = dimSize[1] - j - 1;	
						else 
							newK = dimSize[0] - k - 1;						
						// Reading from the flipped position and writing to the straight one fills
						// every destination element exactly once.
						int srcOffset = 
							( (dimSize[1]*newI + newJ)
								*dimSize[0] + newK );
						int dstOffset = 
							( (dimSize[1]*i + j)
								*dimSize[0] + k );
						
						dst[dstOffset] = src[srcOffset];
						
					}
				}
			}

			return newVB;
		}
		case DataBuffer.TYPE_SHORT:
		case DataBuffer.TYPE_USHORT:
		{
			short[] src;
			short[] dst;
			// Signed and unsigned shorts share one loop; only the DataBuffer class used to reach
			// the arrays differs.
			if (volume.getBufferType() == DataBuffer.TYPE_SHORT) {
				src = ((DataBufferShort)volume.getDataBuffer()).getData();
				dst = ((DataBufferShort)newVB.getDataBuffer()).getData();
			} else {
				src = ((DataBufferUShort)volume.getDataBuffer()).getData();
				dst = ((DataBufferUShort)newVB.getDataBuffer()).getData();				
			}

			for (int i=0;i<dimSize[2];i++) {
				for (int j=0;j<dimSize[1];j++) {
					for (int k=0;k<dimSize[0];k++) {	
						int newI = i;
						int newJ = j;
						int newK = k;
						if (dim == 2) 
							newI = dimSize[2] - i - 1;								
						else if (dim == 1)
							newJ = dimSize[1] - j - 1;	
						else 
							newK = dimSize[0] - k - 1;						
						int srcOffset = 
							( (dimSize[1]*newI + newJ)
								*dimSize[0] + newK );
						int dstOffset = 
							( (dimSize[1]*i + j)
								*dimSize[0] + k );

						dst[dstOffset] = src[srcOffset];
						
					}
				}
			}

			return newVB;		
		}
		case DataBuffer.TYPE_INT:
		{
			// Same mapping as the byte case, applied to int elements.
			int[] src = ((DataBufferInt)volume.getDataBuffer()).getData();
			int[] dst = ((DataBufferInt)newVB.getDataBuffer()).getData();

			for (int i=0;i<dimSize[2];i++) {
				for (int j=0;j<dimSize[1];j++) {
					for (int k=0;k<dimSize[0];k++) {	
						int newI = i;
						int newJ = j;
						int newK = k;
						if (dim == 2) 
							newI = dimSize[2] - i - 1;								
						else if (dim == 1)
							newJ = dimSize[1] - j - 1;	
						else 
							newK = dimSize[0] - k - 1;						
						int srcOffset = 
							( (dimSize[1]*newI + newJ)
								*dimSize[0] + newK );
						int dstOffset = 
							( (dimSize[1]*i + j)
								*dimSize[0] + k );

						dst[dstOffset] = src[srcOffset];
						
					}
				}
			}

			return newVB;
		}

		default:
			// Unsupported buffer types give null; the template buffer made above is discarded.
			return null;
		}

	}
	
	/**
	 * Rotates the given VolumeBuffer 180 degrees about the given
	 * dimension axis and returns the resulting VolumeBuffer
	 * 
	 * @param dim Dimension to rotate about
	 * @param volume VolumeBuffer to rotate
	 * @return The rotated VolumeBuffer
	 */
	public static VolumeBuffer rotate180( 
			VolumeBuffer volume, int dim ) {
		
		// The output has the same type and dims as the source, because a half turn maps the volume
		// onto its own extent.
		VolumeBuffer newVB = VolumeBufferUtils.createVolumeBufferFromTemplate(
				volume, volume.getBufferType());		
		int[] dimSize = volume.getDimSize();

		switch (volume.getBufferType()) {
		case DataBuffer.TYPE_BYTE:
		{
			byte[] src = ((DataBufferByte)volume.getDataBuffer()).getData();
			byte[] dst = ((DataBufferByte)newVB.getDataBuffer()).getData();

			for (int i=0;i<dimSize[2];i++) {
				for (int j=0;j<dimSize[1];j++) {
					for (int k=0;k<dimSize[0];k++) {	
						int newI = i;
						int newJ = j;
						int newK = k;
						// A half turn about one axis reverses the other two and leaves its own
						// coordinate alone. dim 2 flips j and k, dim 1 flips i and k, and any
						// other value flips i and j. With dimSize {4,3,2} and dim 2, destination
						// (i=1,j=0,k=0), offset 12, reads source (1,2,3), offset (3*1+2)*4+3 = 23.
						if (dim == 2) {
							newJ = dimSize[1] - j - 1;								
							newK = dimSize[0] - k - 1;								
						} else if (dim == 1) {
							newI = dimSize[2] - i - 1;								
							newK = dimSize[0] - k - 1;								
						} else { 
							newI = dimSize[2] - i - 1;								
							newJ = dimSize[1] - j - 1;								
						}
						
						int srcOffset = 
							( (dimSize[1]*newI + newJ)
								*dimSize[0] + newK );
						int dstOffset = 
							( (dimSize[1]*i + j)
								*dimSize[0] + k );
						
						dst[dstOffset] = src[srcOffset];
						
					}
				}
			}

			return newVB;
		}
		case DataBuffer.TYPE_SHORT:
		case DataBuffer.TYPE_USHORT:
		{
			short[] src;
			short[] dst;
			// Signed and unsigned shorts share the loop below; only the array source differs.
			if (volume.getBufferType() == DataBuffer.TYPE_SHORT) {
				src = ((DataBufferShort)volume.getDataBuffer()).getData();
				dst = ((DataBufferShort)newVB.getDataBuffer()).getData();
			} else {
				src = ((DataBufferUShort)volume.getDataBuffer()).getData();
				dst = ((DataBufferUShort)newVB.getDataBuffer()).getData();				
			}

			for (int i=0;i<dimSize[2];i++) {
				for (int j=0;j<dimSize[1];j++) {
					for (int k=0;k<dimSize[0];k++) {	
						int newI = i;
						int newJ = j;
						int newK = k;
						if (dim == 2) {
							newJ = dimSize[1] - j - 1;								
							newK = dimSize[0] - k - 1;								
						} else if (dim == 1) {
							newI = dimSize[2] - i - 1;								
							newK = dimSize[0] - k - 1;								
						} else { 
							newI = dimSize[2] - i - 1;								
							newJ = dimSize[1] - j - 1;								
						}							
						int srcOffset = 
							( (dimSize[1]*newI + newJ)
								*dimSize[0] + newK );
						int dstOffset = 
							( (dimSize[1]*i + j)
								*dimSize[0] + k );

						dst[dstOffset] = src[srcOffset];
						
					}
				}
			}

			return newVB;		
		}
		case DataBuffer.TYPE_INT:
		{
			int[] src = ((DataBufferInt)volume.getDataBuffer()).getData();
			int[] dst = ((DataBufferInt)newVB.getDataBuffer()).getData();

			for (int i=0;i<dimSize[2];i++) {
				for (int j=0;j<dimSize[1];j++) {
					for (int k=0;k<dimSize[0];k++) {	
						int newI = i;
						int newJ = j;
						int newK = k;
						// Same index mapping as the byte case, applied to int elements.
						if (dim == 2) {
							newJ = dimSize[1] - j - 1;								
							newK = dimSize[0] - k - 1;								
						} else if (dim == 1) {
							newI = dimSize[2] - i - 1;								
							newK = dimSize[0] - k - 1;								
						} else { 
							newI = dimSize[2] - i - 1;								
							newJ = dimSize[1] - j - 1;								
						}	
						int srcOffset = 
							( (dimSize[1]*newI + newJ)
								*dimSize[0] + newK );
						int dstOffset = 
							( (dimSize[1]*i + j)
								*dimSize[0] + k );

						dst[dstOffset] = src[srcOffset];
						
					}
				}
			}

			return newVB;
		}

		default:
			// Unsupported buffer types give null.
			return null;
		}

	}

	/**
	 * Swaps the two dims for the given VolumeBuffer and returns the 
	 * resulting VolumeBuffer
	 * 
	 * @param dim1 the first dim
	 * @param dim2 the second dim
	 * @param volume VolumeBuffer to swap dims
	 * @return New VolumeBuffer with the dims swapped
	 */
	public static VolumeBuffer rotate90(
			VolumeBuffer volume, int dim1, int dim2) {
		
		// New metadata is built here instead of copying a template, because the two dims exchange
		// sizes. The new DataBuffer has the same element count as the old one.
		VolumeInfo oldInfo = volume.getVolumeInfo();
		VolumeInfo newInfo = new VolumeInfo();
		
		int dataType = oldInfo.dataType;
		DataBuffer buffer = null;
		switch (dataType) {
		case DataBuffer.TYPE_BYTE:
			buffer = new DataBufferByte(volume.getDataBuffer().getSize());
			break;
		case DataBuffer.TYPE_SHORT:
			buffer = new DataBufferShort(volume.getDataBuffer().getSize());
			break;
		case DataBuffer.TYPE_USHORT:
			buffer = new DataBufferUShort(volume.getDataBuffer().getSize());
			break;
		case DataBuffer.TYPE_INT:
			buffer = new DataBufferInt(volume.getDataBuffer().getSize());
			break;
		default:
			// An unsupported type returns before any metadata is built.
			return null;			
		}
		
		newInfo.dataType = dataType;
		newInfo.byteOrder = oldInfo.byteOrder;
		
		// All four entries are copied, then the two chosen ones traded. For example, dims
		// {4,3,2,1} with dim1=0 and dim2=1 become {3,4,2,1}.
		int[] oldDim = oldInfo.dimSize;
		int[] newDim = new int[4];
		for (int i=0;i<4;i++)
			newDim[i] = oldDim[i];
		newDim[dim1] = oldDim[dim2];
		newDim[dim2] = oldDim[dim1];
		newInfo.dimSize = newDim;
		
		double[] oldStep = oldInfo.stepSize;
		double[] newStep = new double[4];
		for (int i=0;i<4;i++)
			newStep[i] = oldStep[i];
		// Step sizes travel with their axes, so voxel spacing follows the data.
		newStep[dim1] = oldStep[dim2];
		newStep[dim2] = oldStep[dim1];
		newInfo.stepSize = newStep;
		
		// startPos is copied only when present; otherwise the new info keeps whatever VolumeInfo
		// starts with.
		if (oldInfo.startPos != null) {
			double[] oldStart = oldInfo.startPos;
			double[] newStart = new double[4];
			for (int i=0;i<4;i++)
				newStart[i] = oldStart[i];
			newStart[dim1] = oldStart[dim2];
			newStart[dim2] = oldStart[dim1];
			newInfo.startPos = newStart;
		}
		
		// The new volume gets an empty property table, so the source's properties are not carried
		// over.
		Hashtable properties = new Hashtable();
		VolumeBuffer newVB = new VolumeBuffer(buffer,newInfo,properties);
		
		// Old sizes drive the source walk and source offsets; new sizes drive the destination
		// offsets.
		int[] dimSize = oldInfo.dimSize;
		int[] newDimSize = newInfo.dimSize;
		
		switch (volume.getBufferType()) {
		case DataBuffer.TYPE_BYTE:
		{
			byte[] srcData = ((DataBufferByte)volume.getDataBuffer()).getData();
			byte[] dst = ((DataBufferByte)newVB.getDataBuffer()).getData();

			int[] swap = new int[3];
			for (int i=0;i<dimSize[2];i++) {
				for (int j=0;j<dimSize[1];j++) {
					for (int k=0;k<dimSize[0];k++) {	
						
						// The new coordinate along dim1 is the old one along dim2, and the new one
						// along dim2 is the old one along dim1 reversed. With dims {4,3,2}, dim1=0
						// and dim2=1 (new dims {3,4,2}), source k=1, j=2, i=0 at offset 9 becomes
						// swap [2,2,0]: 4-1-1 = 2 along dim 1. That lands at offset (4*0+2)*3+2 =
						// 8.
						swap[0] = k;
						swap[1] = j;
						swap[2] = i;
						int swapTmp = swap[dim1];
						swap[dim1] = swap[dim2];
						swap[dim2] = newDimSize[dim2]-swapTmp-1;
						
						// Unlike mirror and rotate180, the source is read in order and the
						// destination position is computed.
						int srcOffset = 
							( (dimSize[1]*i + j)
								*dimSize[0] + k );
						
						int dstOffset = 
							( (newDimSize[1]*swap[2] + swap[1])
									*newDimSize[0] + swap[0] );
					
						dst[dstOffset] = srcData[srcOffset];					
						
					}
				}
			}

			return newVB;
		}
		case DataBuffer.TYPE_SHORT:
		case DataBuffer.TYPE_USHORT:
		{
			short[] src;
			short[] dst;
			// Signed and unsigned shorts share this loop; only the DataBuffer class used to fetch
			// the arrays differs.
			if (volume.getBufferType() == DataBuffer.TYPE_SHORT) {
				src = ((DataBufferShort)volume.getDataBuffer()).getData();
				dst = ((DataBufferShort)newVB.getDataBuffer()).getData();
			} else {
				src = ((DataBufferUShort)volume.getDataBuffer()).getData();
				dst = ((DataBufferUShort)newVB.getDataBuffer()).getData();				
			}

			int[] swap = new int[3];
			for (int i=0;i<dimSize[2];i++) {
				for (int j=0;j<dimSize[1];j++) {
					for (int k=0;k<dimSize[0];k++) {	
						
						swap[0] = k;
						swap[1] = j;
						swap[2] = i;
						int swapTmp = swap[dim1];
						swap[dim1] = swap[dim2];
						swap[dim2] = newDimSize[dim2]-swapTmp-1;
						
						int srcOffset = 
							( (dimSize[1]*i + j)
								*dimSize[0] + k );
						
						int dstOffset = 
							( (newDimSize[1]*swap[2] + swap[1])
									*newDimSize[0] + swap[0] );
					
						dst[dstOffset] = src[srcOffset];					
						
					}
				}
			}
			
			return newVB;		
		}
		case DataBuffer.TYPE_INT:
		{
			int[] srcData = ((DataBufferInt)volume.getDataBuffer()).getData();
			int[] dst = ((DataBufferInt)newVB.getDataBuffer()).getData();

			// swap is reused across voxels; all three entries are rewritten before any is read.
			int[] swap = new int[3];
			for (int i=0;i<dimSize[2];i++) {
				for (int j=0;j<dimSize[1];j++) {
					for (int k=0;k<dimSize[0];k++) {	
						
						swap[0] = k;
						swap[1] = j;
						swap[2] = i;
						int swapTmp = swap[dim1];
						swap[dim1] = swap[dim2];
						swap[dim2] = newDimSize[dim2]-swapTmp-1;
						
						int srcOffset = 
							( (dimSize[1]*i + j)
								*dimSize[0] + k );
						
						int dstOffset = 
							( (newDimSize[1]*swap[2] + swap[1])
									*newDimSize[0] + swap[0] );
					
						dst[dstOffset] = srcData[srcOffset];					
						
					}
				}
			}

			return newVB;
		}

		default:
			// Reached only if the buffer's own type differs from the info's dataType checked
			// above.
			return null;
		}

	}

}
