/*
 * Finds a world-space point inside the voxels that hold a given label in the label painter's
 * buffer. getLabelPosition checks the painter, buffer, layer and histogram, then picks the
 * occurrence at index totalcount/3 in scan order. It uses the byte or short scanner to find that
 * voxel's linear index, then splits it into x, y, z and scales by step size from the layer origin.
 * Any missing piece or unsupported buffer type yields null.
 */
package shiva.util;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;

import shiva.tools.Painter;
import shiva.editworkspace.EditWorkSpace;
import shiva.volume.CompositeLayer;
import shiva.volume.VolumeBuffer;

/**
* （从painter中）获取体数据指定值的第n个位置坐标。
*/
public class FindLabelPositionUtil
{
	/**
	 * 根据指定的值获取体数据的位置
	 * @param id int 指定的号
	 * @return double[] 位置
	 * [x, y, z, 0.0]，由图层原点加上数组下标乘以步长得到
	 */
	public static double[] getLabelPosition(int id) {
		if(id < 0) return null;

		//这个程序的针对性太强，被迫依靠控制逻辑
		//这点很不好，需要重新安排
		//目标采样
		Painter painter = EditWorkSpace.labelPainter;
		if(painter == null)
			return null;

		VolumeBuffer vb = painter.getPaintBuffer();
		if(vb == null) return null;

		//图层（用于获取原点）
		CompositeLayer layer = painter.getPaintLayer();
		if(layer == null) return null;

		int[] histogram = vb.getHistogram();
		// The id indexes the buffer's histogram directly, so ids past its end cannot be looked up.
		if(id >= histogram.length)
			return null;
		int totalcount = histogram[id];
		if(totalcount == 0) return null;

		// This is a zero-based occurrence index. A total of 10 gives 3, meaning the fourth
		// matching voxel.
		int countvalue = totalcount/3;
		int countposition = -1;

		DataBuffer dataBuffer = vb.getDataBuffer();
		if(dataBuffer instanceof DataBufferByte) {
			//UByte
			countposition = getCountPositionByte((DataBufferByte)dataBuffer,(byte)id,countvalue);
		}else if(dataBuffer instanceof DataBufferShort ||
				 dataBuffer instanceof DataBufferUShort) {
            //Short，UShort
            countposition = getCountPositionShort(dataBuffer,(short)id,countvalue);
		}else {
			//TODO:其他类型的数据需要在这里添加
			return null;
		}
		// A negative position only occurs when the scanner found no voxel with that value.
		if(countposition < 0)
			return null;


		int[] dimsize = vb.getDimSize();
		// x varies fastest in the linear index. With dims 4×3×2 and position 17: z=17/12=1,
		// y=(17-12)/4=1, x=17-12-4=1.
		int z = countposition/(dimsize[0]*dimsize[1]);
		int y = (countposition-z*dimsize[0]*dimsize[1])/dimsize[0];
		int x = (countposition-z*dimsize[0]*dimsize[1]-y*dimsize[0]);

		double[] stepsize = vb.getStepSize();
		double[] orgn = layer.getOrigin();
		// The fourth component is fixed at 0.0.
		double[] result = new double[]{orgn[0]+x*stepsize[0],
										orgn[1]+y*stepsize[1],
										orgn[2]+z*stepsize[2],0.0};
		return result;
	}

	/**
	 * 该端程序是根据控制得来的，而不是根据逻辑。这会有潜在的风险。
	 * 在代码中，进行id和count的比较，只有相等的时候才返回。
	 * @param dataBuffer DataBufferByte
	 * @param id byte
	 * @param count int
	 * @return int 返回position的位置，没有找到返回-1（该方法成为公用方法，需要进行事先控制）
	 */
	private static int getCountPositionByte(DataBufferByte dataBuffer,byte id,int count) {
		byte[] data = dataBuffer.getData();

		int position = -1;
		int countNum = 0;
		// Returns the index of the count-th match (zero-based). If there are fewer matches, it
		// returns the last match, or -1 when none exist.
		for(int i = 0;i < data.length;i++) {
			// Casting to byte keeps the same bits, so an id of 200 matches stored byte -56.
			if(data[i] == id) {
				position = i;
				if(countNum == count)
					return position;
				else
					countNum++;
			}
		}//OUT--FOR
		return position;
	}

	/**
	 * 该端程序是根据控制得来的，而不是根据逻辑。这会有潜在的风险。
	 * @param dataBuffer DataBuffer
	 * @param id short
	 * @param count int
	 * @return int 返回position的位置，没有找到返回-1（该方法成为公用方法，需要进行事先控制）
	 */
	private static int getCountPositionShort(DataBuffer dataBuffer, short id, int count) {
		short[] data;
		// Signed and unsigned short buffers both expose short[], so one scan serves both.
		if(dataBuffer instanceof DataBufferShort) {
			data = ((DataBufferShort)dataBuffer).getData();
		}else
			data = ((DataBufferUShort)dataBuffer).getData();

		int position = -1;
		int countNum = 0;
		for(int i = 0;i < data.length;i++) {
			// As in the byte scan, ids above 32767 were cast to negative shorts so their bit
			// patterns match the stored data.
			if(data[i] == id) {
				position = i;
				if(countNum == count)
					return position;
				else
					countNum++;
			}
		}//OUT--FOR
		return position;
	}

}
