/*
 * Turns values and arrays into readable comma-separated text for display. objectToString picks a
 * formatter by runtime type and hands arrays to the typed helpers. objectArrayToString calls back
 * into objectToString for each element, so nested arrays are flattened into one list without
 * brackets. The numeric helpers share one pattern: each element except the last is written with a
 * ", " separator, then the last one alone. Each numeric value can be left-padded with spaces to a
 * minimum width.
 */
package shiva.util;

/**
 * 处理数组相关的一些工具
 * 
 */
public class ArrayUtils {

    /**
     * 将Java对象（Obj）生成它的字符（String）形式
     *
     * @param value
     * @return 字符表述
     */
    public static String objectToString(Object value) {
        // A null value prints as the word "null", while a null or empty array passed straight to a
        // helper prints as "".
        if (value == null) {
            return "null";
        }
        if (value instanceof String) {
            return (String) value;
        }
        // Arrays of any reference type, including String[] and nested arrays, match here and
        // recurse element by element.
        if (value instanceof Object[]) {
            return objectArrayToString((Object[]) value);
        }
        if (value instanceof byte[]) {
            return byteArrayToString((byte[]) value, 0);
        }
        if (value instanceof short[]) {
            return shortArrayToString((short[]) value, 0);
        }
        if (value instanceof int[]) {
            return intArrayToString((int[]) value, 0);
        }
        if (value instanceof float[]) {
            return floatArrayToString((float[]) value, 0);
        }
        if (value instanceof double[]) {
            return doubleArrayToString((double[]) value, 0);
        }
        // long[], char[] and boolean[] are not matched above, so they reach Object.toString and
        // print as type name plus hash code.
        return value.toString();
    }

    /**
     * 将引用数组（Object[]）生成它的字符（String）形式
     *
     * @param array
     * @return String
     */
    public static String objectArrayToString(final Object[] array) {
        // Null and zero-length arrays share the empty-string result, so the caller cannot tell
        // them apart.
        if(array == null || array.length == 0) {
            return "";
        }

        StringBuffer strBuffer = new StringBuffer();
        
        // The loop stops one short so that only non-last elements get the ", " separator; the
        // final element is appended after the loop.
        for (int i=0; i<array.length-1; i++){
            strBuffer.append(objectToString(array[i])).append(", ");
        }
        strBuffer.append(objectToString(array[array.length-1]));

        return strBuffer.toString();
    }

    /**
     * 将字节数组（byte[]）生成它的字符（String）形式
     *
     * @param array
     * @param width 每个数字的最小宽度，不足时在左侧补空格
     * @return String
     */
    public static String byteArrayToString(final byte[] array, int width) {
        if(array == null || array.length == 0) {
            return "";
        }

        StringBuffer strBuffer = new StringBuffer();
        for (int i=0; i<array.length-1; i++){
            String v = Byte.toString(array[i]);
            // Padding goes on the left, so numbers line up to the right. With width 4, the value
            // -7 gives "-7" (length 2), two spaces are added, and the result is "  -7". A width of
            // 0, as objectToString passes, adds nothing, and longer values are never cut.
            if (v.length()<width){
                for (int j=v.length(); j<width;j++)
                    strBuffer.append(" ");
            }
            strBuffer.append(v).append(", ");
        }
        // The last element repeats the padding rule but gets no trailing separator.
        String v = Byte.toString(array[array.length-1]);
        if (v.length()<width){
            for (int j=v.length(); j<width;j++)
                strBuffer.append(" ");
        }
        strBuffer.append(v);

        return strBuffer.toString();
    }

    /**
     * 将短整形的数组（short[]）生成它的字符（String）形式
     *
     * @param array
     * @param width 每个数字的最小宽度，不足时在左侧补空格
     * @return String
     */
    public static String shortArrayToString(final short[] array, int width) {
        // Same layout as the byte version; values are printed signed, so (short)-1 shows as "-1".
        if(array == null || array.length == 0) {
            return "";
        }

        StringBuffer strBuffer = new StringBuffer();
        for (int i=0; i<array.length-1; i++){
            String v = Short.toString(array[i]);
            if (v.length()<width){
                for (int j=v.length(); j<width;j++)
                    strBuffer.append(" ");
            }
            strBuffer.append(v).append(", ");
        }
        String v = Short.toString(array[array.length-1]);
        if (v.length()<width){
            for (int j=v.length(); j<width;j++)
                strBuffer.append(" ");
        }
        strBuffer.append(v);

        return strBuffer.toString();
    }

    /**
     * 将整型的数组（int[]）生成它的字符（String）形式
     *
     * @param array
     * @param width 每个数字的最小宽度，不足时在左侧补空格
     * @return String
     */
    public static String intArrayToString(final int[] array, int width) {
        // Same layout as the byte version, using Integer.toString for each element.
        if(array == null || array.length == 0) {
            return "";
        }
        StringBuffer strBuffer = new StringBuffer();
        for (int i=0; i<array.length-1; i++){
            String v = Integer.toString(array[i]);
            if (v.length()<width){
                for (int j=v.length(); j<width;j++)
                    strBuffer.append(" ");
            }
            strBuffer.append(v).append(", ");
        }
        String v = Integer.toString(array[array.length-1]);
        if (v.length()<width){
            for (int j=v.length(); j<width;j++)
                strBuffer.append(" ");
        }
        strBuffer.append(v);

        return strBuffer.toString();
    }

    /**
     * 将单精度的数组（float[]）生成它的字符（String）形式
     *
     * @param array
     * @param width 每个数字的最小宽度，不足时在左侧补空格
     * @return String
     */
    public static String floatArrayToString(final float[] array, int width) {
        if(array == null || array.length == 0) {
            return "";
        }

        StringBuffer strBuffer = new StringBuffer();
        for (int i=0; i<array.length-1; i++){
            // Float.toString can give forms such as "1.0E10" or "NaN", so the padded width counts
            // those characters as they are.
            String v = Float.toString(array[i]);
            if (v.length()<width){
                for (int j=v.length(); j<width;j++)
                    strBuffer.append(" ");
            }
            strBuffer.append(v).append(", ");
        }
        String v = Float.toString(array[array.length-1]);
        if (v.length()<width){
            for (int j=v.length(); j<width;j++)
                strBuffer.append(" ");
        }
        strBuffer.append(v);

        return strBuffer.toString();
    }

    /**
     * 将双精度的数组（double[]）生成它的字符（String）形式
     *
     * @param array
     * @param width 每个数字的最小宽度，不足时在左侧补空格
     * @return String
     */
    public static String doubleArrayToString(final double[] array, int width) {
        if(array == null || array.length == 0) {
            return "";
        }

        StringBuffer strBuffer = new StringBuffer();
        for (int i=0; i<array.length-1; i++){
            // Same layout as the float version, using Double.toString.
            String v = Double.toString(array[i]);
            if (v.length()<width){
                for (int j=v.length(); j<width;j++)
                    strBuffer.append(" ");
            }
            strBuffer.append(v).append(", ");
        }
        String v = Double.toString(array[array.length-1]);
        if (v.length()<width){
            for (int j=v.length(); j<width;j++)
                strBuffer.append(" ");
        }
        strBuffer.append(v);

        return strBuffer.toString();
    }
}
