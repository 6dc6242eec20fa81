/*
 * Thresholds a byte or unsigned-short data volume into a byte mask volume, and runs erode, dilate,
 * largest-block and hole-fill operations on the current mask in place. Selecting an entry in the
 * source list calls setVolume, which enables the controls and seeds the range. The dual slider and
 * the two integer fields each go through syncMinMax, which keeps m_min, m_max and all three
 * widgets in step before the color map track is rescaled. Generating removes every mask layer from
 * the root composite and opens the new volume as the mask, while each morphology action marks the
 * mask dirty and fires a data-changed event. One shared instance is reached through getInstance.
 */
package shiva.editworkspace.maskpaint;

import cookxml.cookswing.CookSwing;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferUShort;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import shiva.editworkspace.EditWorkSpace;
import shiva.editworkspace.openaction.OpenVolumeAction;
import shiva.event.ShivaDataChangedEvent;
import shiva.event.ShivaDispatcher;
import shiva.event.ShivaEvent;
import shiva.plugins.compositesourcemanager.CompositeSourceList;
import shiva.plugins.ui.ColorMapPanel;
import shiva.plugins.ui.DualSlider;
import shiva.plugins.ui.IntField;
import shiva.sliceview.colormaps.ScalableColorMap;
import shiva.tools.MaskPainter;
import shiva.util.VolumeBufferUtils;
import shiva.volume.CompositeLayer;
import shiva.volume.CompositeSource;
import shiva.volume.SliceSource;
import shiva.volume.VolumeBuffer;
import shiva.windowmanager.ShivaDockPanel;
import shiva.windowmanager.ViewWorkSpaceTool;

public class MaskPainterGUI extends ViewWorkSpaceTool {
    public static final String XML_RC = "shiva/editworkspace/maskpaint/maskpaintergui.xml";

    private static MaskPainterGUI s_instance;

    /**
     * No Java line here assigns this field, yet setVolume calls setEnabled on it, so the CookSwing
     * decode of XML_RC in the constructor must fill it, as it must highBox and generateButton.
     */
    public IntField lowBox;

    public IntField highBox;

    /**
     * Replaced by each rescale in updateMaskColorMap, so it always holds the latest scaled
     * instance; setVolume asks it for the scalable range of a buffer type.
     */
    private ScalableColorMap m_maskMap;

    private ColorMapPanel m_colorMapTrack;

    public DualSlider rangeSlider;

    public AbstractButton generateButton;

    public CompositeSourceList srcList;

    private VolumeBuffer m_currentVolume;

    /**
     * With m_max, this forms the inclusive threshold passed to createMaskVolume; only syncMinMax
     * writes the pair, after clamping.
     */
    private int m_min;

    private int m_max;

    private ShivaDispatcher m_dispatcher;

    private ShivaEvent m_message;

    /**
     * Builds the shared instance lazily; the second null check inside the lock stops a thread that
     * waited on the lock from building a second instance.
     */
    public static MaskPainterGUI getInstance() {
        if(s_instance != null)
            return s_instance;
        synchronized(MaskPainterGUI.class) {
            if(s_instance != null)
                return s_instance;
            s_instance = new MaskPainterGUI();
            return s_instance;
        }
    }

    private MaskPainterGUI() {
        m_dispatcher = EditWorkSpace.rootComposite;
        m_maskMap = (ScalableColorMap) MaskColorMap.getInstance();
        m_colorMapTrack = new ColorMapPanel(m_maskMap, 0, 0, Color.BLACK);
        rangeSlider = new DualSlider(0, 0, 255, 1, 255, m_colorMapTrack);
        rangeSlider.setChangeListener(m_changeListener);

        srcList = new CompositeSourceList();

        // The decode must come before the value listeners are attached and before setVolume(null),
        // because those lines use the widgets it supplies.
        CookSwing cookswing = new CookSwing(this);
        ShivaDockPanel dockPanel = (ShivaDockPanel) cookswing.xmlDecode(XML_RC);
        setDockPanel(dockPanel);
        lowBox.setValueListener(m_lowBoundAction);
        highBox.setValueListener(m_highBoundAction);

        // Starts with every control disabled until a data volume is selected.
        setVolume(null);
    }

    /**
     * The event is reused while the mask volume stays the same, and built anew for a new one, so
     * it always carries the current mask volume.
     */
    public void updateMaskDisplay() {
        if(m_message == null || m_message.getData() != MaskPainter.getMaskVolume())
            m_message = new ShivaDataChangedEvent(EditWorkSpace.maskPainter, MaskPainter.getMaskVolume());
        if(m_dispatcher != null)
            m_dispatcher.fireShivaEvent(m_message);
    }

    private void updateMaskColorMap() {
        if(m_currentVolume == null)
            return;
        int dataType = m_currentVolume.getBufferType();
        // The scaled map replaces the field, and the same map and type are then handed to the
        // track panel so that both draw with one scale.
        ScalableColorMap maskMap = m_maskMap.getScaledInstance(dataType, m_min, m_max);
        m_maskMap = maskMap;
        m_colorMapTrack.setColorMap(maskMap, dataType);
    }

    /**
     * Needs a non-null m_currentVolume. Max is capped at the type's ceiling, which is 255 for byte
     * and 65535 otherwise, and then min is pulled down to max; min gets no lower clamp. For
     * example, on a byte volume min 300 and max 400 become 255 and 255.
     */
    private void syncMinMax(int min, int max) {
        int range = 255;
        if(m_currentVolume.getBufferType() != DataBuffer.TYPE_BYTE)
            range = 65535;

        if(max > range)
            max = range;
        if(min > max)
            min = max;
        m_min = min;
        m_max = max;
        lowBox.setValue(min);
        highBox.setValue(max);
        rangeSlider.setLowValue(min);
        rangeSlider.setHighValue(max);
        rangeSlider.repaint();
    }

    /**
     * Everything is disabled and the current volume cleared first, so a null volume, or one with
     * no scalable range (any type but byte and unsigned short, which are all createMaskVolume
     * handles), leaves the tool inert. The threshold starts at 1 rather than the lower bound, so
     * zero-valued voxels are left out by default.
     */
    private void setVolume(VolumeBuffer vb) {
        lowBox.setEnabled(false);
        highBox.setEnabled(false);
        rangeSlider.setEnabled(false);
        generateButton.setEnabled(false);
        m_currentVolume = null;
        if(vb == null || m_maskMap.getScalableRange(vb.getBufferType()) == null)
            return;
        m_currentVolume = vb;
        int[] range = m_maskMap.getScalableRange(vb.getBufferType());

        lowBox.setEnabled(true);
        lowBox.setRange(range[0], range[1]);
        highBox.setEnabled(true);
        highBox.setRange(range[0], range[1]);
        rangeSlider.setMinimum(range[0]);
        rangeSlider.setMaximum(range[1]);
        rangeSlider.setEnabled(true);
        generateButton.setEnabled(true);

        syncMinMax(1, range[1]);
        // Runs after syncMinMax, so the map is scaled to the new bounds rather than the previous
        // volume's.
        updateMaskColorMap();
    }

    private void generateMaskVolume() {
        VolumeBuffer maskVolume = createMaskVolume(m_currentVolume, m_min, m_max);

        // remove old mask volume if available
        CompositeSource compSrc = EditWorkSpace.rootComposite;
        boolean hasMaskVolume;
        // The scan starts over after each removal, because removing a layer shifts the indices and
        // shrinks the size. With layers [data, mask, mask], the first pass removes index 1, the
        // second removes the new index 1, and the third finds none and ends the loop.
        do {
            hasMaskVolume = false;
            int size = compSrc.size();
            for(int i = 0; i < size; i++) {
                CompositeLayer layer = compSrc.getLayer(i);
                if(VolumeBufferUtils.isMaskLayer(layer)) {
                    compSrc.removeLayer(layer);
                    hasMaskVolume = true;
                    break;
                }
            }
        } while(hasMaskVolume);
        maskVolume.setName("new mask volume");
        try {
            // An exception here is printed and swallowed, so the mask layers removed above stay
            // removed even when opening the new one fails.
            OpenVolumeAction.openMaskVolumeAction.fileOpened(EditWorkSpace.docManager, maskVolume, (Hashtable) maskVolume
                    .getProperties());
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setCurrentLayer(CompositeLayer layer) {
        if(layer != null && VolumeBufferUtils.isDataLayer(layer)) {
            setVolume((VolumeBuffer) layer.getSource());
        } else
            setVolume(null);
    }

    /**
     * Each of the four morphology actions works in place on the painter's mask volume and does
     * nothing when there is none; marking it dirty before updateMaskDisplay lets listeners of the
     * fired event see that it changed.
     */
    public ActionListener diamondErodeAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            VolumeBuffer vb = MaskPainter.getMaskVolume();
            if(vb == null)
                return;
            AlgorithmErodeDilate.diamondErode(vb);
            vb.setDirty(true);
            updateMaskDisplay();
        }
    };

    public ActionListener squareErodeAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            VolumeBuffer vb = MaskPainter.getMaskVolume();
            if(vb == null)
                return;
            AlgorithmErodeDilate.squareErode(vb);
            vb.setDirty(true);
            updateMaskDisplay();
        }
    };

    public ActionListener diamondDilateAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            VolumeBuffer vb = MaskPainter.getMaskVolume();
            if(vb == null)
                return;
            AlgorithmErodeDilate.diamondDilate(vb);
            vb.setDirty(true);
            updateMaskDisplay();
        }
    };

    public ActionListener squareDilateAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            VolumeBuffer vb = MaskPainter.getMaskVolume();
            if(vb == null)
                return;
            AlgorithmErodeDilate.squareDilate(vb);
            vb.setDirty(true);
            updateMaskDisplay();
        }
    };

    /**
     * If the search runs out of memory, a dialog reports it and the mask is neither marked dirty
     * nor redisplayed.
     */
    public ActionListener largestBlockAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            VolumeBuffer vb = MaskPainter.getMaskVolume();
            if(vb == null)
                return;
            try {
                AlgorithmLargestBlock.selectLargestBlock(vb);
                vb.setDirty(true);
                updateMaskDisplay();
            } catch(OutOfMemoryError ex) {
                JOptionPane.showConfirmDialog(null, "Out of Memory", "Error", JOptionPane.OK_OPTION,
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    };

    /**
     * Memory exhaustion is handled as in the largest-block action: a dialog is shown, and no dirty
     * flag or display update follows.
     */
    public ActionListener fillHoleAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            VolumeBuffer vb = MaskPainter.getMaskVolume();
            if(vb == null)
                return;
            try {
                AlgorithmFillHole.fill(vb);
                vb.setDirty(true);
                updateMaskDisplay();
            } catch(OutOfMemoryError ex) {
                JOptionPane.showConfirmDialog(null, "Out of Memory", "Error", JOptionPane.OK_OPTION,
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    };

    public ActionListener generateAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            generateMaskVolume();
        }
    };

    public ListSelectionListener listAction = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            // Ignores the intermediate events of a selection still being adjusted, so setVolume
            // runs once per final choice.
            if(e.getValueIsAdjusting())
                return;
            CompositeLayer layer = (CompositeLayer) srcList.getSelectedValue();
            if(layer == null)
                setVolume(null);
            else {
                SliceSource src = layer.getSource();
                // A layer whose source is not a VolumeBuffer leaves the previously selected volume
                // and its controls in place.
                if(src instanceof VolumeBuffer)
                    setVolume((VolumeBuffer) src);
            }
        }
    };

    private ChangeListener m_changeListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            // The cast holds because only rangeSlider registers this listener.
            DualSlider slider = (DualSlider) e.getSource();
            int min = slider.getLowValue();
            int max = slider.getHighValue();

            syncMinMax(min, max);
            updateMaskColorMap();
        }
    };

    private ActionListener m_lowBoundAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // The field passes its new value in the event id, not in the command string.
            int min = e.getID();
            // A value equal to the stored bound is skipped, so no needless sync and rescale runs.
            if(min == m_min)
                return;
            syncMinMax(min, m_max);
            updateMaskColorMap();
        }
    };

    private ActionListener m_highBoundAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            int max = e.getID();
            if(max == m_max)
                return;
            syncMinMax(m_min, max);
            updateMaskColorMap();
        }
    };

    /**
     * Returns a new byte volume with the template's layout, in which every voxel whose value lies
     * in [min, max], both ends included, is set to 0xFF while the rest are left as the new buffer
     * holds them. For a byte template with min 1 and max 255, voxels of 0 stay as they are, while
     * voxels of 1 and 200 become 0xFF. It returns null for a null template and for any buffer type
     * other than byte or unsigned short.
     */
    public static VolumeBuffer createMaskVolume(VolumeBuffer template, int min, int max) {
        if(template == null)
            return null;
        VolumeBuffer vb = VolumeBufferUtils.createVolumeBufferFromTemplate(template, DataBuffer.TYPE_BYTE);
        byte[] dstData = ((DataBufferByte) vb.getDataBuffer()).getData();
        int len;

        DataBuffer buffer = template.getDataBuffer();
        switch(buffer.getDataType()) {
            case DataBuffer.TYPE_BYTE:
                byte[] data = ((DataBufferByte) buffer).getData();
                len = data.length;
                for(int i = 0; i < len; i++) {
                    // The mask undoes sign extension, so a stored byte of -56 reads as 200.
                    int val = ((int) data[i]) & 0xFF;
                    if(val >= min && val <= max)
                        dstData[i] = (byte) -1;
                }
                break;

            case DataBuffer.TYPE_USHORT:
                short[] data2 = ((DataBufferUShort) buffer).getData();
                len = data2.length;
                for(int i = 0; i < len; i++) {
                    // The same masking for shorts turns a stored -1 into 65535.
                    int val = ((int) data2[i]) & 0xFFFF;
                    if(val >= min && val <= max)
                        dstData[i] = (byte) -1;
                }
                break;

            case DataBuffer.TYPE_SHORT:
            case DataBuffer.TYPE_INT:
            case DataBuffer.TYPE_FLOAT:
            case DataBuffer.TYPE_DOUBLE:
            case DataBuffer.TYPE_UNDEFINED:
            default:
                return null;
        }
        return vb;
    }

    /**
     * Shows the panel directly by making the shared tool visible, without the plugin command.
     */
    public static void main(String[] args) {
        MaskPainterGUI.getInstance().visiblityChanged(true);
    }
}
