/*
 * Builds composite layers, classifies them, converts them between roles, and cuts 2D slices out of
 * volume buffers. A layer's kind is only the string stored under LAYER_TYPE, and a layer with no
 * type counts as an overlay. Each kind gets its own level, composite action and color map. Channel
 * colors are chosen from ids 1 to 3 using a four-slot used array built from the current channel
 * layers. convertToOverlay rebalances overlay alphas after switching layers, since setOverlayLayer
 * installs a fresh alpha action. getSliceData turns axis choices, a real position and flip flags
 * into a start offset and two strides, and the typed copy helpers walk the buffer with them.
 */
package shiva.util;

import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferUShort;
import java.util.Hashtable;
import java.util.LinkedList;

import shiva.sliceview.colormaps.ColorMap;
import shiva.sliceview.colormaps.PlainColorMap;
import shiva.sliceview.colormaps.ScalableColorMap;
import shiva.sliceview.imagepipe.AlphaCompositeAction;
import shiva.sliceview.imagepipe.BrightnessContrastImageOp;
import shiva.sliceview.imagepipe.ChannelCompositeAction;
import shiva.sliceview.imagepipe.MaskCompositeAction;
import shiva.volume.CompositeLayer;
import shiva.volume.CompositeSource;
import shiva.volume.SliceSource;
import shiva.volume.VolumeBuffer;
import shiva.volume.VolumeInfo;

public final class VolumeBufferUtils {

    /**
     * Property key under which each layer's kind is stored; the five strings below are its values
     * and are compared with equals.
     */
    public static final String LAYER_TYPE = "LayerType";
    public static final String PAINT_LAYER = "PaintLayer";
    public static final String OVERLAY_LAYER = "OverlayLayer";
    public static final String CHANNEL_LAYER = "ChannelLayer";
    public static final String MASK_LAYER = "MaskLayer";
    public static final String DRAW_LAYER = "DrawLayer";
    /**
     * Values passed to CompositeLayer.setLevel; overlay and channel layers share 0, paint layers
     * get 1, mask layers 2 and draw layers 3.
     */
    private static final float LEVEL_DATA_LAYER = 0f;
    private static final float LEVEL_LABEL_LAYER = 1f;
    private static final float LEVEL_MASK_LAYER = 2f;
    private static final float LEVEL_DRAW_LAYER = 3f;

    /**
     * Returns half the real size on each of the first three axes and 0 for the fourth, e.g. real
     * size {100, 50, 20} gives {50, 25, 10, 0}.
     */
    public static final double[] getCenter(SliceSource vb) {
        double[] pos = new double[4];
        double[] max = vb.getRealSize();
        pos[0] = max[0] / 2;
        pos[1] = max[1] / 2;
        pos[2] = max[2] / 2;
        pos[3] = 0;
        return pos;
    }

    /**
     * Any alpha outside 0 to 1 becomes 1, so createChannelLayer passes -1 to get a fully opaque
     * overlay.
     */
    public static CompositeLayer createOverlayLayer(SliceSource src, float alpha) {
        if (alpha < 0 || alpha > 1) {
            alpha = 1;
        }
        CompositeLayer layer = new CompositeLayer(src, PlainColorMap.getInstance(), new AlphaCompositeAction(alpha));
        layer.setProperty(LAYER_TYPE, OVERLAY_LAYER);
        layer.setLevel(LEVEL_DATA_LAYER);
        return layer;
    }

    /**
     * Same alpha rule as overlays, but the layer is tagged as paint at level 1, so isOverlayLayer
     * and isDataLayer reject it.
     */
    public static CompositeLayer createPaintLayer(VolumeBuffer src, float alpha) {
        if (alpha < 0 || alpha > 1) {
            alpha = 1;
        }
        CompositeLayer layer = new CompositeLayer(src, PlainColorMap.getInstance(), new AlphaCompositeAction(alpha));
        layer.setProperty(LAYER_TYPE, PAINT_LAYER);
        layer.setLevel(LEVEL_LABEL_LAYER);
        return layer;
    }

    /**
     * Takes no alpha, and every mask layer shares the single MaskCompositeAction instance.
     */
    public static CompositeLayer createMaskLayer(VolumeBuffer src) {
        CompositeLayer layer = new CompositeLayer(src, PlainColorMap.getInstance(), MaskCompositeAction.getInstance());
        layer.setProperty(LAYER_TYPE, MASK_LAYER);
        layer.setLevel(LEVEL_MASK_LAYER);
        return layer;
    }

    /**
     * Ids 1 to 3 are used as given. Zero, negative or larger ids take the first free channel from
     * 1 to 3. When none is free, the result is an overlay layer, and its -1 alpha is reset to 1.
     */
    public static CompositeLayer createChannelLayer(CompositeSource compSrc, SliceSource src, int colorID) {
        if (colorID > ColorMapUtils.BLUE) {
            colorID = -1; // use "free" color id
        }
        // The search starts at slot 1, so slot 0 of the used array is never picked; e.g. with ids
        // 1 and 3 in use, colorID becomes 2.
        if (colorID <= 0) {
            boolean[] usedList = getUsedChannels(compSrc);
            for (int i = 1; i < usedList.length; i++) {
                if (!usedList[i]) {
                    colorID = i;
                    break;
                }
            }
            if (colorID <= 0) {
                return createOverlayLayer(src, -1);
            }
        }
        // Unlike the public setChannelLayer, this uses the plain color map for the id, with no
        // scaled range.
        CompositeLayer layer = new CompositeLayer(src, ColorMapUtils.getColorMap(colorID), ChannelCompositeAction.getInstance());
        layer.setProperty(LAYER_TYPE, CHANNEL_LAYER);
        layer.setLevel(LEVEL_DATA_LAYER);
        return layer;
    }

    public static CompositeLayer createDrawLayer(SliceSource src, float alpha) {
        if (alpha < 0 || alpha > 1) {
            alpha = 1;
        }
        CompositeLayer layer = new CompositeLayer(src, PlainColorMap.getInstance(), new AlphaCompositeAction(alpha));
        layer.setProperty(LAYER_TYPE, DRAW_LAYER);
        layer.setLevel(LEVEL_DRAW_LAYER);
        return layer;
    }

    /**
     * Calling equals on the constant makes a layer with no type simply return false.
     */
    public static boolean isDrawLayer(CompositeLayer layer) {
        return DRAW_LAYER.equals(layer.getProperty(LAYER_TYPE));
    }

    /**
     * Only a non-null type other than OVERLAY_LAYER rejects the layer, so untyped layers also
     * count as overlays here, in isDataLayer, autoAdjustAlphas and both conversions.
     */
    public static final boolean isOverlayLayer(CompositeLayer layer) {
        String type = (String) layer.getProperty(LAYER_TYPE);
        if (type != null && !OVERLAY_LAYER.equals(type)) {
            return false;
        }
        return true;
    }

    /**
     * True for overlay (including untyped) and channel layers; paint, mask and draw layers are
     * excluded.
     */
    public static final boolean isDataLayer(CompositeLayer layer) {
        if (!isOverlayLayer(layer) && !isChannelLayer(layer)) {
            return false;
        }
        return true;
    }

    /**
     * Always returns true; the level is left as it was. A scaled range on the old map is moved
     * onto the plain map, so the layer keeps its displayed value window after the switch.
     */
    public static boolean setOverlayLayer(CompositeLayer layer) {
        if (isOverlayLayer(layer)) {
            return true;
        }
        int dataType = layer.getDataType();
        ColorMap oldColorMap = layer.getColorMap();
        ColorMap newColorMap = PlainColorMap.getInstance();
        if (oldColorMap != null && oldColorMap instanceof ScalableColorMap &&
                newColorMap instanceof ScalableColorMap) {
            // range holds the low and high values, passed in that order to getScaledInstance.
            int[] range = ((ScalableColorMap) oldColorMap).getScaledRange(dataType);
            if (range != null) {
                newColorMap = ((ScalableColorMap) newColorMap).getScaledInstance(dataType, range[0], range[1]);
            }
        }
        layer.setProperty(LAYER_TYPE, OVERLAY_LAYER);
        // A new default alpha action is installed here; convertToOverlay then resets every
        // overlay's alpha through autoAdjustAlphas.
        layer.setCompositeAction(new AlphaCompositeAction());
        layer.setColorMap(newColorMap);
        return true;
    }

    public static boolean isMaskLayer(CompositeLayer layer) {
        return MASK_LAYER.equals(layer.getProperty(LAYER_TYPE));
    }

    /**
     * Only the composite action and type change; the color map and level stay, and the result is
     * always true.
     */
    public static boolean setMaskLayer(CompositeLayer layer) {
        if (isMaskLayer(layer)) {
            return true;
        }
        layer.setCompositeAction(MaskCompositeAction.getInstance());
        layer.setProperty(LAYER_TYPE, MASK_LAYER);
        return true;
    }

    public static boolean isChannelLayer(CompositeLayer layer) {
        return CHANNEL_LAYER.equals(layer.getProperty(LAYER_TYPE));
    }

    /**
     * Only overlay or untyped layers convert; any other type returns false unchanged, so a channel
     * layer is not recolored by calling this again. As in setOverlayLayer, the old scaled range is
     * moved onto the new color map.
     */
    public static boolean setChannelLayer(CompositeLayer layer, int colorID) {
        if (isOverlayLayer(layer) && !isPaintLayer(layer)) {
            int dataType = layer.getDataType();
            ColorMap oldColorMap = layer.getColorMap();
            ColorMap newColorMap = ColorMapUtils.getColorMap(colorID);
            if (oldColorMap != null && oldColorMap instanceof ScalableColorMap &&
                    newColorMap instanceof ScalableColorMap) {
                int[] range = ((ScalableColorMap) oldColorMap).getScaledRange(dataType);
                if (range != null) {
                    newColorMap = ((ScalableColorMap) newColorMap).getScaledInstance(dataType, range[0], range[1]);
                }
            }
            layer.setColorMap(newColorMap);
            layer.setCompositeAction(ChannelCompositeAction.getInstance());
            layer.setProperty(LAYER_TYPE, CHANNEL_LAYER);
            return true;
        }
        return false;
    }

    public static boolean isPaintLayer(CompositeLayer layer) {
        return PAINT_LAYER.equals(layer.getProperty(LAYER_TYPE));
    }

    /**
     * True only when the property holds Boolean.TRUE, which is what setDisabledLayer stores;
     * anything else reads as enabled.
     */
    public static boolean isDisabledLayer(CompositeLayer layer) {
        if (Boolean.TRUE == layer.getProperty(CompositeSource.DISABLED_SRC)) {
            return true;
        }
        return false;
    }

    /**
     * Enabling stores null under the key rather than Boolean.FALSE; either reads as enabled in
     * isDisabledLayer.
     */
    public static void setDisabledLayer(CompositeLayer layer, boolean b) {
        if (b) {
            layer.setProperty(CompositeSource.DISABLED_SRC, Boolean.TRUE);
        } else {
            layer.setProperty(CompositeSource.DISABLED_SRC, null);
        }
    }

    /**
     * Divides each of four coordinates by its step size, e.g. pos {10, 5} with steps {2, 0.5}
     * gives {5, 10}; both arrays need at least four entries, and a zero step yields infinity or
     * NaN rather than an exception.
     */
    public static double[] getDimPosition(double[] pos, double[] stepSize) {
        double[] returnVal = new double[4];
        for (int i = 0; i < 4; i++) {
            returnVal[i] = pos[i] / stepSize[i];
        }
        return returnVal;
    }

    /**
     * Inverse of getDimPosition: each of four index coordinates times its step size.
     */
    public static double[] getRealPosition(double[] pos, double[] stepSize) {
        double[] returnVal = new double[4];
        for (int i = 0; i < 4; i++) {
            returnVal[i] = pos[i] * stepSize[i];
        }
        return returnVal;
    }

    /**
     * Covers only the three spatial axes: brush size in voxels times step size, e.g. steps {0.5,
     * 0.5, 2} with brush 4 give {2, 2, 8}. Returns null when the buffer or its step size is
     * missing.
     */
    public static double[] getCursorSize(VolumeBuffer vb, int brushSize) {
        if (vb == null) return null;
        double[] stepSize = vb.getStepSize();
        if (stepSize == null) return null;
        double[] cursorSize = new double[3];
        for (int i=0; i<3; i++) {
            cursorSize[i] = stepSize[i]*brushSize;
        }
        return cursorSize;
    }

    /**
     * Makes a zero-filled buffer with the template's element count but the requested type. The
     * dimensions, origin, step size and byte order arrays come straight from the template's
     * getters, and the properties table starts empty. Returns null for a missing template or
     * dimensions, or for types other than byte, ushort and int.
     */
    public static VolumeBuffer createVolumeBufferFromTemplate(VolumeBuffer template, int dataType) {
        if (template == null || template.getDimSize() == null) {
            return null;
        }
        DataBuffer buffer = null;
        switch (dataType) {
            case DataBuffer.TYPE_BYTE:
                buffer = new DataBufferByte(template.getDataBuffer().getSize());
                break;
            case DataBuffer.TYPE_USHORT:
                buffer = new DataBufferUShort(template.getDataBuffer().getSize());
                break;
            case DataBuffer.TYPE_INT:
                buffer = new DataBufferInt(template.getDataBuffer().getSize());
                break;
            default:
                return null;
        }
        Hashtable properties = new Hashtable();
        VolumeInfo info = new VolumeInfo();
        info.dataType = dataType;
        info.dimSize = template.getDimSize();
        info.startPos = template.getOrigin();
        info.stepSize = template.getStepSize();
        info.byteOrder = template.getByteOrder();
        VolumeBuffer vb = new VolumeBuffer(buffer, info, properties);
        return vb;
    }

    /**
     * The color model depends on both the layer's color map and its data type.
     */
    public static ColorModel getColorModel(CompositeLayer layer) {
        return layer.getColorMap().getColorModel(layer.getDataType());
    }

    /**
     * Returns the enabled mask layers that sit after the layer whose source is vb, in layer order;
     * the match is by identity. For order [A(vb), M1, M2 disabled, M3], the result is [M1, M3].
     * Layers before vb's layer are ignored, and if no layer holds vb the result is empty.
     */
    public static CompositeLayer[] getMaskingLayers(CompositeSource src, VolumeBuffer vb) {

        int index =-1;
        int size = src.size();
        LinkedList list = new LinkedList();
        for (int i = 0; i < size; i++) {
            CompositeLayer layer = src.getLayer(i);
            if (index <0) {
                if (layer.getSource() == vb) {
                    index =i;
                }
            } else {
                if (isMaskLayer(layer) && !isDisabledLayer(layer)) {
                    list.add(layer);
                }
            }
        }
        int listSize = list.size();
        CompositeLayer[] layerArr = new CompositeLayer[listSize];
        for (int i=0; i<listSize; i++) {
            layerArr[i] = (CompositeLayer) list.get(i);
        }
        return layerArr;
    }

    /**
     * Painting is allowed only when every mask has a non-zero value at pos; a null or empty array
     * allows it.
     */
    public static boolean canPaint(CompositeLayer[] maskLayers, double[] pos) {
        if (maskLayers == null) {
            return true;
        }
        for (int i=0; i<maskLayers.length; i++) {
            if (maskLayers[i].getPixel(pos) == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Java zero-fills the new arrays; unsupported types give null.
     */
    public static DataBuffer createDataBuffer(int size, int dataType) {
        switch (dataType) {
            case DataBuffer.TYPE_BYTE:
                return new DataBufferByte(size);
            case DataBuffer.TYPE_USHORT:
                return new DataBufferUShort(size);
            case DataBuffer.TYPE_INT:
                return new DataBufferInt(size);
            default:
                return null;
        }
    }

    /**
     * Collects, in layer order, the VolumeBuffer sources of overlay, untyped and channel layers;
     * null layers and other source types are skipped.
     */
    public static VolumeBuffer[] getDataVolumes(CompositeSource src) {
        int size = src.size();
        LinkedList list = new LinkedList();
        for (int i=0; i<size; i++) {
            CompositeLayer layer = src.getLayer(i);
            if (layer != null && isDataLayer(layer)) {
                SliceSource s = layer.getSource();
                if (s instanceof VolumeBuffer) {
                    list.add(s);
                }
            }
        }
        VolumeBuffer[] array = new VolumeBuffer[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Same walk as getDataVolumes, but keeps mask layers, disabled ones included.
     */
    public static VolumeBuffer[] getMaskVolumes(CompositeSource src) {
        int size = src.size();
        LinkedList list = new LinkedList();
        for (int i=0; i<size; i++) {
            CompositeLayer layer = src.getLayer(i);
            if (layer != null && isMaskLayer(layer)) {
                SliceSource s = layer.getSource();
                if (s instanceof VolumeBuffer) {
                    list.add(s);
                }
            }
        }
        VolumeBuffer[] array = new VolumeBuffer[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * The used array is built once and updated by the private setChannelLayer, so each overlay
     * gets a distinct free color in layer order. Once ids 1 to 3 are taken, the remaining overlays
     * stay overlays.
     */
    public static void convertToChannel(CompositeSource compSrc) {
        int size = compSrc.size();
        boolean[] usedList = getUsedChannels(compSrc);
        for (int i=0; i<size; i++) {
            CompositeLayer layer = compSrc.getLayer(i);
            if (isOverlayLayer(layer) && !isPaintLayer(layer)) {
                setChannelLayer(layer, usedList);
            }
        }
    }

    /**
     * Alphas are rebalanced afterwards because each converted layer got a fresh default alpha
     * action.
     */
    public static void convertToOverlay(CompositeSource compSrc) {
        int size = compSrc.size();
        for (int i=0; i<size; i++) {
            CompositeLayer layer = compSrc.getLayer(i);
            if (isChannelLayer(layer)) {
                setOverlayLayer(layer);
            }
        }
        autoAdjustAlphas(compSrc);
    }

    /**
     * The chosen slot is marked before converting, so the next layer in convertToChannel gets the
     * next free id. Nothing happens when slots 1 to 3 are all taken.
     */
    private static void setChannelLayer(CompositeLayer layer, boolean[] usedList) {
        int i=1;
        for (; i<usedList.length; i++) {
            if (!usedList[i]) {
                break;
            }
        }
        if (i == usedList.length) {
            return;
        }
        usedList[i] = true;
        setChannelLayer(layer, i);
    }

    /**
     * Slot i is true when some channel layer's color map gives id i; maps that ColorMapUtils
     * reports as UNKNOWN are skipped.
     */
    private static boolean[] getUsedChannels(CompositeSource compSrc) {
        boolean[] usedList = new boolean[4];
        int size = compSrc.size();
        for (int i=0; i<size; i++) {
            CompositeLayer layer = compSrc.getLayer(i);
            if (isChannelLayer(layer)) {
                int index = ColorMapUtils.getColorMapID(layer.getColorMap());
                if (index != ColorMapUtils.UNKNOWN) {
                    usedList[index] = true;
                }
            }
        }
        return usedList;
    }

    /**
     * Only enabled overlay and untyped layers are counted. The first gets alpha 1 and each later
     * one 1/n, e.g. four overlays get 1, 0.25, 0.25, 0.25. Disabled layers keep their action.
     */
    public static void autoAdjustAlphas(CompositeSource compSrc) {
        int size = compSrc.size();
        LinkedList alphaList = new LinkedList();
        for (int i=0; i<size; i++) {
            CompositeLayer layer = compSrc.getLayer(i);
            if (isOverlayLayer(layer) && !isDisabledLayer(layer)) {
                alphaList.add(layer);
            }
        }
        if (alphaList.size() > 0) {
            float alpha = 1f/alphaList.size();
            for (int i=0; i<alphaList.size(); i++) {
                CompositeLayer layer = (CompositeLayer) alphaList.get(i);
                layer.setCompositeAction(new AlphaCompositeAction(i==0?1:alpha));
            }
        }
    }

    /**
     * Rescales the color map to the volume's min and max. The cast requires a VolumeBuffer source.
     * Nothing changes when getMinMax returns null or the map is not scalable.
     */
    public static void autoAdjust(CompositeLayer layer) {
        int []minMax = BrightnessContrastImageOp.getMinMax((VolumeBuffer) layer.getSource());
        if (minMax == null) {
            return;
        }
        int dataType = layer.getDataType();
        ColorMap colorMap = layer.getColorMap();
        if (!(colorMap instanceof ScalableColorMap)) {
            return;
        }
        colorMap = ((ScalableColorMap) colorMap).getScaledInstance(dataType, minMax[0], minMax[1]);
        layer.setColorMap(colorMap);
    }

    public static Object getSliceData(VolumeBuffer vb, int d1, int d2,
                                      double d3Pos,
                                      boolean[]flip){
        // d1 and d2 are two distinct axes out of 0 to 2, so their sum subtracted from 3 gives the
        // third, the slicing axis.
        int d3 = 3-d1-d2;
        int[] dimSize = vb.getDimSize();
        int width = dimSize[d1];
        int height = dimSize[d2];
        int pixelStride =1;
        int lineStride =1;

        // An axis stride is the product of the sizes of all lower axes, with axis 0 varying
        // fastest; e.g. dims {256, 256, 100, 1} with d1=0 and d2=2 give pixelStride 1 and
        // lineStride 65536.
        for (int i=d1-1; i>=0; i--){
            pixelStride *= dimSize[i];
        }
        for (int i=d2-1; i >=0; i--){
            lineStride *= dimSize[i];
        }
        int start=0;
        // Builds the offset in the Horner pattern from axis 3 down, adding an index only at d3, so
        // every other axis, the fourth included, sits at 0; e.g. d3=1, index 10 and dims {256,
        // 256, 100, 1} give start 2560.
        for(int i=3; i>=0; i--){
            start *= dimSize[i];
            if (i==d3){
                // Turns the real position into an index by truncating division by the step size,
                // mirrored when that axis is flipped; it is not clamped, so d3Pos must lie inside
                // the volume.
                int sp = (int)(d3Pos/vb.getStepSize()[d3]);
                if(flip[d3]){
                    start += dimSize[d3]-1-sp;
                } else {
                    start += sp;
                }
            }
        }
        // A flip moves the start to the last pixel on that axis and negates the stride, so the
        // copy loops walk backwards unchanged; e.g. width 256 adds 255 and the stride becomes -1.
        if (flip[d1]){
            start += pixelStride*(width-1);
            pixelStride = -pixelStride;
        }
        if (flip[d2]){
            start += lineStride*(height-1);
            lineStride = -lineStride;
        }
        // Any other type yields null.
        switch (vb.getBufferType()){
        case DataBuffer.TYPE_BYTE:
            return getSliceDataByte(vb.getDataBuffer(),width, height,
                                    start,pixelStride, lineStride);
        case DataBuffer.TYPE_USHORT:
            return getSliceDataUShort(vb.getDataBuffer(),width, height,
                                    start,pixelStride, lineStride);
        case DataBuffer.TYPE_INT:
            return getSliceDataInt(vb.getDataBuffer(),width, height,
                                    start,pixelStride, lineStride);
        default:
            return null;
        }
    }


    /**
     * srcRowLen is the signed step between row starts, not a row length. Copies width by height
     * values into a new row-major array, with each row starting srcRowLen after the previous one.
     * The buffer must really be a DataBufferByte, and its first bank is read.
     */
    public static byte[] getSliceDataByte(DataBuffer dataBuffer,
                                          int width, int height,
                                          int srcStart, int srcPixelStride,
                                          int srcRowLen){


        byte[] dstA = new byte[width*height];
        int dstOff =0;
        byte srcA[] = ((DataBufferByte)dataBuffer).getData();

        int srcOff;
        int srcRow = srcStart;
        for (int i=0; i < height; i++){
            srcOff = srcRow;
            srcRow += srcRowLen;
            for (int j=0; j<width; j++){
                dstA[dstOff++] = srcA[srcOff];
                srcOff += srcPixelStride;
            }
        }
        return dstA;
    }


    /**
     * Same walk as getSliceDataByte on a DataBufferUShort; values above 32767 come back negative
     * in the short array unless masked with 0xFFFF.
     */
    public static short[] getSliceDataUShort(DataBuffer dataBuffer,
                                            int width, int height,
                                            int srcStart, int srcPixelStride,
                                            int srcRowLen){

        short[] dstA = new short[width*height];
        int dstOff =0;
        short srcA[] = ((DataBufferUShort)dataBuffer).getData();

        int srcOff;
        int srcRow = srcStart;
        for (int i=0; i < height; i++){
            srcOff = srcRow;
            srcRow += srcRowLen;
            for (int j=0; j<width; j++){
                dstA[dstOff++] = srcA[srcOff];
                srcOff += srcPixelStride;
            }
        }
        return dstA;
    }

    /**
     * Same walk as getSliceDataByte on a DataBufferInt's first bank.
     */
    public static int[] getSliceDataInt(DataBuffer dataBuffer,
                                            int width, int height,
                                            int srcStart, int srcPixelStride,
                                            int srcRowLen){

        int[] dstA = new int[width*height];
        int dstOff =0;
        int srcA[] = ((DataBufferInt)dataBuffer).getData();

        int srcOff;
        int srcRow = srcStart;
        for (int i=0; i < height; i++){
            srcOff = srcRow;
            srcRow += srcRowLen;
            for (int j=0; j<width; j++){
                dstA[dstOff++] = srcA[srcOff];
                srcOff += srcPixelStride;
            }
        }
        return dstA;
    }

}
