/*
 * Builds a value histogram over a volume's raw buffer and can rank the values by how often they
 * occur. count reads byte, short or unsigned short data and treats every sample as unsigned.
 * countAndSort uses that histogram and returns values ordered from most to least frequent.
 */
package shiva.util;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.util.LinkedList;
import java.util.TreeMap;

import shiva.volume.VolumeBuffer;

/**
 * <p>Title: ComputeVolume</p>
 *
 * <p>Description: 关于体数据的字节的操作.目前只支持Byte、Short和UShort，数值均按无符号处理</p>
 *
 */
public class ComputeVolume {

    /**
     * 对体数据进行计数
     *
     * @param vb VolumeBuffer
     * @return 返回计数的结果。 counts[0] -> value 0
     *                         counts[1] -> value 1
     *                         ....
     *                         counts[65535]-> value 65535
     */
    public static int[] count(VolumeBuffer vb) {
        DataBuffer db = vb.getDataBuffer();
        int dataType = db.getDataType();
        // There are 65536 slots so any 16-bit unsigned sample can index directly; byte data only
        // fills slots 0 to 255.
        int[] counts = new int[65536];

        switch (dataType) {
            case DataBuffer.TYPE_BYTE :
                byte[] buffer = ((DataBufferByte) db).getData();

                for (int i = 0; i < buffer.length; i++) {
                    // Masking makes bytes unsigned, so a stored -1 counts under 255.
                    int val = buffer[i]&0xff;
                    counts[val]++;
                }
                break;
            case DataBuffer.TYPE_SHORT :
            case DataBuffer.TYPE_USHORT :
                short[] buffer1;

                if (dataType == DataBuffer.TYPE_SHORT) {
                    buffer1 = ((DataBufferShort) db).getData();
                } else {
                    buffer1 = ((DataBufferUShort) db).getData();
                }

                for (int i = 0; i < buffer1.length; i++) {
                    // Signed shorts are masked too, so a TYPE_SHORT -1 is counted as 65535.
                    int val = buffer1[i]&0xffff;
                    counts[val]++;
                }
                break;
            default :
                // Any other data type, such as int or float, returns null rather than a histogram.
                return null;
        }

        return counts;
    }

    /**
     * 对体数据进行计数，并根据计数结果进行排序
     *
     * @param vb VolumeBuffer
     * @return  返回int[][]
     *             int[0][]->value
     *             int[1][]->value对应的counts。
     */
    public static int[][] countAndSort(VolumeBuffer vb) {
        int[] counts = count(vb);
        if(counts == null)
            return null;

        int totals = 0;
        // Keys are occurrence counts and values are lists of sample values. Values are added in
        // ascending order, so ties stay in ascending value order.
        TreeMap treeMap = new TreeMap();
        for (int i = 0; i < counts.length; i++) {
            if(counts[i]!=0) {
                Integer key = new Integer(counts[i]);
                LinkedList list = (LinkedList)treeMap.get(key);
                if(list == null)
                    list = new LinkedList();
                list.add(new Integer(i));
                treeMap.put(key,list);
                // totals counts distinct values with a nonzero count. Values that never occur are
                // left out of the result.
                totals++;
            }
        }

        int[][] result = new int[2][];
        result[0] = new int[totals];
        result[1] = new int[totals];
        int index = 0;
        while(treeMap.size()>0) {
            // Taking lastKey each round drains counts from highest to lowest. For example,
            // counts[3]=5, counts[7]=5 and counts[9]=2 give values {3,7,9} and counts {5,5,2}.
            Integer key = (Integer)treeMap.lastKey();
            LinkedList list = (LinkedList)treeMap.get(key);
            while(list.size() > 0) {
                Integer value = (Integer)list.removeFirst();
                result[0][index] = value.intValue();
                result[1][index] = key.intValue();
                index++;
            }
            treeMap.remove(key);
        }

        return result;
    }
}
