/*
 * Keeps a single editable label volume (the paint layer and its buffer) inside the edit mode
 * manager's composite source, and lets slice views change it with a brush, a 2D flood fill or a 3D
 * flood fill. The constructor registers three edit mode handlers and a listener on the source;
 * each handler turns a button-1 mouse event into an undoable edit on the current buffer. A
 * listener on the source also prints the label under the cursor and picks the paint label on
 * ctrl-click. A label document and a 65536-entry color map are kept in step with the buffer:
 * setPaintLayer and setLabelDoc rebuild colors and add labels for values found in the buffer's
 * histogram. Changes of layer, label document, paint index and the end of a stroke are announced
 * through property change events.
 */
package shiva.tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.DataBuffer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.UndoableEdit;

import shiva.braingraph.BrainGraphDoc;
import shiva.braingraph.BrainLabel;
import shiva.core.Main;
import shiva.core.ToggleCommand;
import shiva.event.ShivaDataChangedEvent;
import shiva.event.ShivaEvent;
import shiva.event.ShivaLayerEvent;
import shiva.event.ShivaListener;
import shiva.event.ShivaMouseEvent;
import shiva.event.ShivaPaintCursorEvent;
import shiva.interfaces.Progress;
import shiva.io.Document;
import shiva.io.OpenAction;
import shiva.sliceview.EditModeHandler;
import shiva.sliceview.EditModeManager;
import shiva.sliceview.SliceView;
import shiva.sliceview.colormaps.PaintColorMap;
import shiva.tools.paint.BrushPaint;
import shiva.tools.paint.FloodFill2D;
import shiva.tools.paint.FloodFill3D;
import shiva.ui.ChoiceSelector;
import shiva.util.VolumeBufferUtils;
import shiva.volume.CompositeLayer;
import shiva.volume.CompositeSource;
import shiva.volume.SliceSource;
import shiva.volume.VolumeBuffer;
import shiva.workspace.XmlWorkSpace;

/**
 * Paint tool for editing label volumes in slice views.
 */
public final class Painter {
    /**
     * Property to signify the change of label volumes.
     */
    public final static String PROP_CHANGE_LABEL_LAYER = "LabelVolume";
    /**
     * Property change label for a new label document.
     */
    public final static String PROP_CHANGE_LABEL_DOC = "LabelDoc";
    /**
     * Property change label for a new paint index.
     */
    public final static String PROP_CHANGE_PAINT_INDEX = "PaintIndex";
    /**
     * Property to signify the end of a paint operation.
     */
    public final static String PROP_CHANGE_PAINT_END = "PaintEnd";

    public final static String PROP_CHANGE_LABEL_HIDE = "LabelHide";

    // Data
    private int[] m_ancestorMap = new int[65536]; // array index -> ancestor map

    /**
     * Label document mapping pixel values to BrainLabels; stays null if creating it in the
     * constructor throws, which is why most readers check it first.
     */
    private BrainGraphDoc m_labelDoc;
    /**
     * Cached data-changed event for the current buffer, built lazily by refreshClients and reset
     * by setPaintLayer so a new buffer gets a fresh event.
     */
    private ShivaEvent m_message;
    /**
     * Source buffer of m_paintLayer; setPaintLayer sets or clears both together.
     */
    private VolumeBuffer m_paintBuffer;
    private CompositeLayer m_paintLayer;
    /**
     * Label value written by every paint and fill operation; kept within 0..65535, and below 256
     * while the buffer is 8-bit.
     */
    private int m_paintIndex;

    // Property change listener infrastructure.
    private final PropertyChangeSupport m_propertySupport = new PropertyChangeSupport(this);

    // Editing modes
    private final EditModeManager m_modeManager;
    /**
     * Handles returned by addEditMode; compared against the manager's current mode to leave the
     * paint modes when the paint layer goes away.
     */
    private final ToggleCommand m_paintMode;
    private final ToggleCommand m_fill2DMode;
    private final ToggleCommand m_fill3DMode;

    // label volume listener: shows the label under the cursor and picks labels.
    private final ShivaListener m_labelListener = new ShivaListener() {
        // Layer events clear the paint layer once it is gone from the source; mouse events report
        // the label under the cursor and handle ctrl-click picking.
        public void shivaNotify(ShivaEvent e) {
            final CompositeLayer paintLayer = m_paintLayer;
            if ((e instanceof ShivaLayerEvent) && (paintLayer != null)) {
                // check if the paint layer is removed from the composite source
                int index = m_modeManager.getSource().indexOf(m_paintLayer);
                // A negative index means the layer was removed from the composite source
                // elsewhere, so the buffer and paint modes are dropped through setPaintLayer.
                if (index < 0) {
                    setPaintLayer(null);
                }
            }
            else if ((e instanceof ShivaMouseEvent) && (paintLayer != null)) {
                ShivaMouseEvent mouseMsg = (ShivaMouseEvent)e;
                double[] pos = mouseMsg.position;
                MouseEvent event = mouseMsg.event;
                // Raw pixel value under the cursor, used as the label id before hidden labels are
                // resolved.
                int value = paintLayer.getPixel(pos);

                BrainLabel label = m_labelDoc.getLabel(value);
                boolean newLabel = false;
                // Hidden labels are replaced by their nearest visible ancestor: a hidden label 12
                // under a visible parent 5 is reported as 5. newLabel records that at least one
                // step was taken.
                while ((label != null) && isLabelHidden(label)) {
                    label = label.getParent();
                    newLabel = true;
                }
                // When every ancestor is hidden, value falls back to 0; when the pixel had no
                // label at all, newLabel is false and the raw value is kept.
                if (label == null) {
                    if (newLabel) {
                        value = 0;
                    }
                }
                else {
                    value = label.getId();
                }
                Main.setStatus("Label: " + m_labelDoc.getLabelString(value));

                Object source = e.getSource();

                // pick label
                if (source instanceof SliceView) {
                    // Ctrl with button 1 held picks the resolved value as the paint label, so
                    // clicking a hidden structure selects its visible ancestor; no change event
                    // fires if it is already selected.
                    int eventMask = event.getModifiersEx();
                    if (((eventMask & InputEvent.BUTTON1_DOWN_MASK) != 0)
                            && event.isControlDown() && (getPaintLabelID() != value)) {
                        setPaintLabelID(value);
                    }
                }
            }
        }
    };

    // slice view edit mode handler.
    private final EditModeHandler m_fill2DModeHandler = new EditModeHandler() {

        // Delegates to the Painter check, which needs a paint buffer that is not marked as an
        // atlas file.
        public boolean canSwitchToThisMode() {
            return Painter.this.canSwitchToThisMode();
        }

        // Runs a 2D fill on the event thread for each button-1 event over a slice view, then
        // reports the end of the stroke on release.
        public void handleShivaEvent(ShivaEvent e) {
            final CompositeLayer paintLayer = m_paintLayer;
            if ((e instanceof ShivaMouseEvent) && (paintLayer != null)) {
                Object source = e.getSource();
                if (source instanceof SliceView) {
                    ShivaMouseEvent mouseMsg = (ShivaMouseEvent)e;
                    double[] pos = mouseMsg.position;
                    MouseEvent event = mouseMsg.event;
                    int value = paintLayer.getPixel(pos);
                    SliceView viewer = (SliceView)e.getSource();

                    int[] dim = mouseMsg.dim;

                    int eventMask = event.getModifiersEx();

                    ToggleCommand mode = m_modeManager.getMode();

                    // Button 1 must be held and ctrl must be up; ctrl-button-1 is left to label
                    // picking in m_labelListener.
                    if (((eventMask & InputEvent.BUTTON1_DOWN_MASK) != 0) && !event.isControlDown()) {
                        final VolumeBuffer vb = m_paintBuffer;
                        // Masking layers for this buffer and the protected label list both limit
                        // which voxels the fill may change.
                        CompositeLayer[] maskLayers =
                                VolumeBufferUtils.getMaskingLayers(m_modeManager.getSource(), vb);
                        UndoableEdit undoEdit = FloodFill2D.fill(Painter.this, paintLayer,
                                maskLayers, m_protectedList, pos, dim[0], dim[1], m_paintIndex);
                        // A null edit skips undo recording, the dirty flag and the redraw.
                        if (undoEdit != null) {
                            // The buffer is the edit's source, and setPaintLayer discards all
                            // edits when the buffer changes.
                            m_modeManager.undoableEditHappened(new UndoableEditEvent(vb, undoEdit));
                            vb.setDirty(true);
                            viewer.refreshPaint();
                        }
                    }
                    // Painting ends on a release of button 1. The old value is null, so
                    // the event always fires unless the current mode is view mode.
                    if ((mouseMsg.eventType == ShivaMouseEvent.MOUSE_RELEASED)
                            && (event.getButton() == MouseEvent.BUTTON1)) {
                        // paint end
                        if (mode != m_modeManager.getViewMode()) {
                            m_propertySupport.firePropertyChange(PROP_CHANGE_PAINT_END, null,
                                    Integer.valueOf(getPaintLabelID()));
                        }
                    }
                }
            }
        }

        public void switchAwayFromThisMode() {}

        public void swtichToThisMode() {}

        public void paintComponent(Component c, Graphics g) {}

        public void handleKeyEvent(Component c, KeyEvent e) {}

        public void handleMouseEvent(Component c, MouseEvent e) {}
    };

    // slice view edit mode handler.
    private final EditModeHandler m_fill3DModeHandler = new EditModeHandler() {

        public boolean canSwitchToThisMode() {
            return Painter.this.canSwitchToThisMode();
        }

        // Same event flow as the 2D handler, but the fill runs on a worker thread and all clients
        // of the source are notified afterwards.
        public void handleShivaEvent(ShivaEvent e) {
            final CompositeLayer paintLayer = m_paintLayer;
            if ((e instanceof ShivaMouseEvent) && (paintLayer != null)) {
                Object source = e.getSource();
                if (source instanceof SliceView) {
                    final ShivaMouseEvent mouseMsg = (ShivaMouseEvent)e;
                    final double[] pos = mouseMsg.position;
                    final MouseEvent event = mouseMsg.event;
                    int value = paintLayer.getPixel(pos);
                    SliceView viewer = (SliceView)e.getSource();

                    final int[] dim = mouseMsg.dim;

                    int eventMask = event.getModifiersEx();

                    ToggleCommand mode = m_modeManager.getMode();

                    // Button 1 held without ctrl starts a fill; ctrl-button-1 is left to label
                    // picking.
                    if (((eventMask & InputEvent.BUTTON1_DOWN_MASK) != 0) && !event.isControlDown()) {
                        // The 3D fill runs on its own thread, so the event thread is not blocked.
                        // The caller's paintLayer, pos and dim are captured. m_paintBuffer is read
                        // only when the fill runs. A drag starts a fill per mouse event; they run
                        // one at a time, so each fill and its undo history see the earlier ones done.
                        final Thread worker = new Thread() {
                            @Override
                            public void run() {
                                // Locking on the Painter makes concurrent workers wait for each
                                // other instead of filling the buffer at the same time.
                                synchronized (Painter.this) {
                                    // The progress report is closed in the finally block, so a
                                    // failing fill still ends it.
                                    final Progress prog = Main.progressReport.newProgress(-1, -1);
                                    try {
                                        final VolumeBuffer vb = m_paintBuffer;
                                        CompositeLayer[] maskLayers =
                                                VolumeBufferUtils.getMaskingLayers(m_modeManager.getSource(), vb);
                                        UndoableEdit undoEdit =
                                                FloodFill3D.fill(Painter.this, paintLayer, maskLayers,
                                                        m_protectedList, pos, dim[0], dim[1], m_paintIndex);
                                        if (undoEdit != null) {
                                            m_modeManager.undoableEditHappened(new UndoableEditEvent(vb, undoEdit));
                                            vb.setDirty(true);
                                            // Notifies every client of the source rather than only
                                            // the clicked viewer, so views showing other slices
                                            // redraw too.
                                            m_modeManager.getSource().fireDataChanged();
                                        }
                                    }
                                    finally {
                                        prog.close();
                                    }
                                }
                            }
                        };
                        worker.start();
                    }
                    // The paint end event fires on release without waiting for a started worker,
                    // so listeners may hear it before the last fill has finished.
                    if ((mouseMsg.eventType == ShivaMouseEvent.MOUSE_RELEASED)
                            && (event.getButton() == MouseEvent.BUTTON1)) {
                        // paint end
                        if (mode != m_modeManager.getViewMode()) {
                            m_propertySupport.firePropertyChange(PROP_CHANGE_PAINT_END, null,
                                    Integer.valueOf(getPaintLabelID()));
                        }
                    }
                }
            }
        }

        public void switchAwayFromThisMode() {}

        public void swtichToThisMode() {}

        public void paintComponent(Component c, Graphics g) {}

        public void handleKeyEvent(Component c, KeyEvent e) {}

        public void handleMouseEvent(Component c, MouseEvent e) {}
    };

    // slice view edit mode handler.
    private EditModeHandler m_paintModeHandler = new EditModeHandler() {

        public boolean canSwitchToThisMode() {
            return Painter.this.canSwitchToThisMode();
        }

        // Brush painting on every button-1 press or drag event, using the manager's brush size;
        // the release of button 1 reports the end of the stroke.
        public void handleShivaEvent(ShivaEvent e) {
            final CompositeLayer paintLayer = m_paintLayer;
            if ((e instanceof ShivaMouseEvent) && (paintLayer != null)) {
                Object source = e.getSource();
                if (source instanceof SliceView) {
                    ShivaMouseEvent mouseMsg = (ShivaMouseEvent)e;
                    double[] pos = mouseMsg.position;
                    MouseEvent event = mouseMsg.event;
                    int value = paintLayer.getPixel(pos);
                    SliceView viewer = (SliceView)e.getSource();

                    int[] dim = mouseMsg.dim;

                    int eventMask = event.getModifiersEx();

                    ToggleCommand mode = m_modeManager.getMode();

                    if (((eventMask & InputEvent.BUTTON1_DOWN_MASK) != 0) && !event.isControlDown()) {
                        final VolumeBuffer vb = m_paintBuffer;
                        CompositeLayer[] maskLayers =
                                VolumeBufferUtils.getMaskingLayers(m_modeManager.getSource(), vb);
                        // Unlike the fill handlers, the returned edit is always recorded and the
                        // viewer always repainted.
                        UndoableEdit undoEdit = BrushPaint.paint(m_modeManager.getSource(), paintLayer, maskLayers,
                                m_protectedList, pos, dim[0], dim[1], m_paintIndex, m_modeManager.getBrushSize());
                        m_modeManager.undoableEditHappened(new UndoableEditEvent(vb, undoEdit));
                        viewer.refreshPaint();
                    }

                    if ((mouseMsg.eventType == ShivaMouseEvent.MOUSE_RELEASED)
                            && (event.getButton() == MouseEvent.BUTTON1)) {
                        // paint end
                        if (mode != m_modeManager.getViewMode()) {
                            m_propertySupport.firePropertyChange(PROP_CHANGE_PAINT_END, null,
                                    Integer.valueOf(getPaintLabelID()));
                        }
                    }
                }
            }
        }

        public void paintComponent(Component c, Graphics g) {}

        // While this mode is active the brush size listener is registered, and the cursor size for
        // the current buffer is published both as the source property "PaintCursor" and as an
        // event.
        public void swtichToThisMode() {
            m_modeManager.addPropertyChangeListener("brushSize", m_brushSizeListener);
            VolumeBuffer vb = m_paintBuffer;
            double[] cursor = VolumeBufferUtils.getCursorSize(vb, m_modeManager.getBrushSize());
            CompositeSource src = m_modeManager.getSource();
            src.setProperty("PaintCursor", cursor);
            src.fireShivaEvent(new ShivaPaintCursorEvent(this, cursor));
        }

        // Undoes swtichToThisMode: stops tracking brush size, then sends a null cursor event and
        // clears the "PaintCursor" property.
        public void switchAwayFromThisMode() {
            m_modeManager.removePropertyChangeListener("brushSize", m_brushSizeListener);
            CompositeSource src = m_modeManager.getSource();
            src.fireShivaEvent(new ShivaPaintCursorEvent(this, null));
            src.setProperty("PaintCursor", null);
        }

        public void handleKeyEvent(Component c, KeyEvent e) {}

        public void handleMouseEvent(Component c, MouseEvent e) {}
    };

    /**
     * Recomputes and republishes the brush cursor on each brush size change; registered only while
     * brush mode is active.
     */
    private final PropertyChangeListener m_brushSizeListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            VolumeBuffer vb = m_paintBuffer;
            double[] cursor = VolumeBufferUtils.getCursorSize(vb, m_modeManager.getBrushSize());
            CompositeSource src = m_modeManager.getSource();
            src.setProperty("PaintCursor", cursor);
            src.fireShivaEvent(new ShivaPaintCursorEvent(this, cursor));
        }
    };

    /**
     * Data types offered for a new paint volume; each choice carries a DataBuffer type as its
     * value.
     */
    private static final Object[] CHOICE_LIST = new Object[] {new ChoiceSelector.Choice("8 bit", DataBuffer.TYPE_BYTE),
            new ChoiceSelector.Choice("16 bit", DataBuffer.TYPE_USHORT),};

    /**
     * Index into CHOICE_LIST, so the 16-bit choice is preselected.
     */
    private static final int DEFAULT_CHOICE = 1;

    private static final String PROP_HIDE_LABEL = "hideLabel";
    private static final String PROP_HIDE_LABEL_CHILDREN = "hideLabelChildren";

    /**
     * Flags indexed by label value, passed to every paint and fill call; getProtectedList returns
     * this array itself, so callers change it in place.
     */
    private boolean[] m_protectedList;

    /**
     * One packed RGB int per possible 16-bit label value; filled by initColors and then
     * overwritten with label colors.
     */
    private final PaintColorMap m_colorMap = new PaintColorMap(new int[65536]);

    // default label resource file, relative to class path
    public static final String DEFAULT_LABEL_RC = "shiva/resources/structures.lbl";

    /**
     * Buffer property name; a buffer whose property is Boolean.TRUE refuses all three edit modes.
     */
    public static final String ATLAS_FILE = "atlasFile";

    /**
     * Creates a paint volume of the specified data type.
     *
     * @param src Source VolumeBuffer used as template.
     * @param dataType Data type to use (byte, short, etc.)
     *
     * @return New paint volume consisting of the specified data type.
     */
    public static VolumeBuffer createPaintBuffer(VolumeBuffer src, int dataType) {
        // Copies the template's geometry into a new buffer of the given DataBuffer type.
        return VolumeBufferUtils.createVolumeBufferFromTemplate(src, dataType);
    }

    /**
     * Creates a Volume Painter.
     *
     * @param modeManager Edit Mode Manager.
     */
    public Painter(EditModeManager modeManager) {
        // register edit modes
        m_modeManager = modeManager;
        // slice view modes
        m_paintMode = m_modeManager.addEditMode(m_paintModeHandler);
        // Registration order fixes the mode handles: brush, then 2D fill, then 3D fill.
        m_fill2DMode = m_modeManager.addEditMode(m_fill2DModeHandler);
        m_fill3DMode = m_modeManager.addEditMode(m_fill3DModeHandler);

        CompositeSource compSrc = modeManager.getSource();

        compSrc.addShivaListener(m_labelListener);

        // create paint index array
        m_protectedList = new boolean[65536];

        // Initialize label document.
        try {
            // No buffer exists yet, so this only stores the document and fires
            // PROP_CHANGE_LABEL_DOC.
            setLabelDoc(new BrainGraphDoc());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        initColors();
    }

    public ToggleCommand getPaintMode() {
        return m_paintMode;
    }

    public ToggleCommand getFill2DMode() {
        return m_fill2DMode;
    }

    public ToggleCommand getFill3DMode() {
        return m_fill3DMode;
    }

    /**
     * Rebuilds the color array from the label document without pushing it to a layer, since the
     * buffer argument is null, then publishes the three mode commands under their workspace names.
     */
    public void initCommands(XmlWorkSpace ws) {
        setupColorModel(null);
        ws.addCommand("Painter/paintMode", m_paintMode);
        ws.addCommand("Painter/fill2DMode", m_fill2DMode);
        ws.addCommand("Painter/fill3DMode", m_fill3DMode);
    }

    public void addPropertyListener(PropertyChangeListener listener) {
        m_propertySupport.addPropertyChangeListener(listener);
    }

    public void addPropertyListener(String name, PropertyChangeListener listener) {
        m_propertySupport.addPropertyChangeListener(name, listener);
    }

    /**
     * Only acts when the stored color differs; the hide pass then recomputes the entry for the
     * label and all its descendants, and updateColorMap pushes the array to the layer.
     */
    private void changeColor(int id, int color) {
        final int[] colorArray = m_colorMap.getColors();
        if (colorArray[id] != color) {
            colorArray[id] = color;
            BrainLabel label = m_labelDoc.getLabel(id);
            if (label != null) {
                // load all label properties related to hiding so that the color map is setup correctly.
                loadLabelHideProperties(label);
            }
            updateColorMap();
        }
    }

    public BrainGraphDoc getLabelDoc() {
        return m_labelDoc;
    }

    public CompositeSource getCompositeSource() {
        return m_modeManager.getSource();
    }

    public VolumeBuffer getPaintBuffer() {
        return m_paintBuffer;
    }

    public CompositeLayer getPaintLayer() {
        return m_paintLayer;
    }

    /**
     * id must lie in 0..65535; new Color(int) yields an opaque color whatever the high byte holds.
     */
    public Color getLabelColor(int id) {
        final int[] colorArray = m_colorMap.getColors();
        return new Color(colorArray[id]);
    }

    public BrainLabel getPaintLabel() {
        final BrainGraphDoc labelDoc = m_labelDoc;
        if (labelDoc == null) {
            return null;
        }
        return labelDoc.getLabel(m_paintIndex);
    }

    public int getPaintLabelID() {
        return m_paintIndex;
    }

    public String getPaintLabelTag() {
        final BrainGraphDoc labelDoc = m_labelDoc;
        if (labelDoc == null) {
            return null;
        }
        return labelDoc.getLabelTag(m_paintIndex);
    }

    public boolean[] getProtectedList() {
        return m_protectedList;
    }

    /**
     * Asks to save a dirty buffer first: Cancel, or Yes followed by a failed save, aborts, and No
     * opens anyway. Any exception is printed and swallowed.
     */
    public void loadPaintVolume(OpenAction openLabelVolumeAction) {
        try {

            // prompt for saving current paint buffer
            VolumeBuffer oldDoc = getPaintBuffer();
            if ((oldDoc != null) && oldDoc.isDirty()) {
                final int returnVal = JOptionPane.showConfirmDialog(Main.getParentFrame(),
                        "Do you want to save the old paint volume?", "Confirm", JOptionPane.YES_NO_CANCEL_OPTION);
                if (returnVal == JOptionPane.CANCEL_OPTION) {
                    return;
                }
                else if ((returnVal == JOptionPane.YES_OPTION) && !Main.docManager.save(oldDoc)) {
                    return;
                }
                // else no save, so do open anyway
            }

            Hashtable properties = new Hashtable();
            properties.put("openAction", openLabelVolumeAction);
            Document doc = Main.docManager.open(Main.getParentFrame(), VolumeBuffer.class, properties);
            // A null document means the open was cancelled or failed, and the layer set is left as
            // it was.
            if (doc != null) {
                // new document from opening action.
                CompositeSource compSrc = m_modeManager.getSource();
                compSrc.layerChangeFinished();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new paint volume shaped like the first overlay layer whose VolumeBuffer source has
     * dimensions, after the old buffer agrees to close.
     */
    public void newPaintVolume() {
        try {
            CompositeSource compSrc = m_modeManager.getSource();
            VolumeBuffer template = null;
            for (int i = 0; i < compSrc.size(); i++) {
                CompositeLayer layer = compSrc.getLayer(i);
                if (VolumeBufferUtils.isOverlayLayer(layer)) {
                    SliceSource src = layer.getSource();
                    if (src instanceof VolumeBuffer) {
                        if (src.getDimSize() != null) {
                            template = (VolumeBuffer)src;
                            break;
                        }
                    }
                }
            }

            // Without an overlay template there is nothing to size the new volume from, so the
            // user is told and nothing changes.
            if (template == null) {
                JOptionPane.showMessageDialog(Main.getParentFrame(), "Please open an overlay template first.");
                return;
            }

            VolumeBuffer oldDoc = getPaintBuffer();
            if ((oldDoc != null) && !oldDoc.canClose(Main.getParentFrame(), Main.docManager, true)) {
                return;
            }

            // Create new paint document
            ChoiceSelector.Choice choice =
                    (ChoiceSelector.Choice)ChoiceSelector.getChoice(Main.gui, "Paint volume data type:",
                            "Please make a selection", UIManager.getIcon("OptionPane.questionIcon"), CHOICE_LIST,
                            DEFAULT_CHOICE);
            VolumeBuffer vb = createPaintBuffer(template, choice.value);
            vb.setName("new paint volume");

            // Remove old paint buffer
            setPaintLayer(null);

            CompositeLayer layer = VolumeBufferUtils.createPaintLayer(vb, .3f);
            compSrc.addLayer(layer);
            setPaintLayer(layer);
            compSrc.layerChangeFinished();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reuses one event per buffer; after setPaintLayer resets m_message, the next call builds it
     * for the new buffer.
     */
    public void refreshClients() {
        if (m_message == null) {
            m_message = new ShivaDataChangedEvent(this, m_paintBuffer);
        }
        CompositeSource src = m_modeManager.getSource();
        src.fireShivaEvent(m_message);
    }

    public void removePropertyListener(PropertyChangeListener listener) {
        m_propertySupport.removePropertyChangeListener(listener);
    }

    public void removePropertyListener(String name, PropertyChangeListener listener) {
        m_propertySupport.removePropertyChangeListener(name, listener);
    }

    /**
     * Adds a new label for any index in the histogram that is not in the current document.
     *
     * @param histogram Histogram.
     */
    public void updateLabelDocWithHistogram(int[] histogram) {
        // For example, if histogram[42] is 10 and the document has no label 42, a label 42 is
        // added with both text fields set to "L42" and the current color of entry 42. Zero counts
        // and existing labels are skipped.
        if (histogram == null) {
            return;
        }
        final BrainGraphDoc labelDoc = m_labelDoc;
        if (labelDoc == null) {
            return;
        }

        for (int i = 0; i < histogram.length; i++) {
            if (histogram[i] != 0) {
                // non-zero value in histogram
                if (labelDoc.getLabel(i) == null) {
                    // not in label doc
                    labelDoc.add(i, getLabelColor(i), "L" + i, "L" + i);
                }
            }
        }

    }

    /**
     * The document is updated before the color array, so the hide pass in changeColor reads the
     * new color; a null color throws.
     */
    public void setLabelColor(int id, Color color) {
        m_labelDoc.setLabelColor(id, color);
        int newColor = color.getRGB();
        changeColor(id, newColor);
    }

    /**
     * Colors are rebuilt, and labels missing for values in the buffer are added, before listeners
     * hear of the new document.
     */
    public void setLabelDoc(BrainGraphDoc labelDoc) {
        // Colors are built from the new document first, then the buffer's histogram adds any
        // missing labels.
        final BrainGraphDoc oldDoc = m_labelDoc;
        m_labelDoc = labelDoc;
        if (m_paintBuffer != null) {
            setupColorModel(m_paintBuffer);
        }
        VolumeBuffer vb = m_paintBuffer;
        if (vb != null) {
            updateLabelDocWithHistogram(vb.getHistogram());
        }
        m_propertySupport.firePropertyChange(PROP_CHANGE_LABEL_DOC, oldDoc, labelDoc);
    }

    /**
     * Replaces the paint layer: the old one is removed from the source, its undo edits are
     * discarded, and the cached event is reset.
     */
    public void setPaintLayer(CompositeLayer layer) {
        final CompositeLayer oldLayer = m_paintLayer;
        // Passing the current layer again is a no-op and fires nothing.
        if (oldLayer == layer) {
            return;
        }
        CompositeSource src = m_modeManager.getSource();
        if ((oldLayer != null)) {
            src.removeLayer(m_paintLayer);
            m_paintBuffer = null;
            m_paintLayer = null;
            m_modeManager.discardAllEdits();
        }
        m_message = null;

        // Only layers that VolumeBufferUtils accepts as paint layers are taken; anything else ends
        // up as no paint layer.
        if ((layer != null) && VolumeBufferUtils.isPaintLayer(layer)) {
            final VolumeBuffer vb = (VolumeBuffer)layer.getSource();
            m_paintBuffer = vb;
            m_paintLayer = layer;
            src.addLayer(layer);

            setupColorModel(vb);

            updateLabelDocWithHistogram(vb.getHistogram());

            // An 8-bit buffer cannot hold a label above 255, so such an index resets to 0.
            if ((vb.getBufferType() == DataBuffer.TYPE_BYTE) && (m_paintIndex > 255)) {
                setPaintLabelID(0);
            }
        }
        else {
            // no paint buffer, go back to view mode
            m_paintLayer = null;
            m_paintBuffer = null;
            ToggleCommand mode = m_modeManager.getMode();
            // Without a buffer the paint modes have nothing to edit, so any of the three falls
            // back to view mode.
            if ((mode == m_paintMode) || (mode == m_fill2DMode) || (mode == m_fill3DMode)) {
                m_modeManager.setMode(m_modeManager.getViewMode());
            }
        }
        // The event carries the layer that was passed in, even when it was rejected above.
        m_propertySupport.firePropertyChange(PROP_CHANGE_LABEL_LAYER, oldLayer, layer);
    }

    /**
     * Sets the label to be used in the painting process.
     */
    public boolean setPaintLabelID(int id) {
        // Returns true without an event when unchanged; otherwise ids outside 0..65535 return
        // false.
        if (id == m_paintIndex) {
            return true;
        }
        if ((id >= 0) && (id < 65536)) {
            final VolumeBuffer paintBuffer = m_paintBuffer;
            if (paintBuffer == null) {
                m_paintIndex = id;
                m_propertySupport.firePropertyChange(PROP_CHANGE_PAINT_INDEX, null, Integer.valueOf(m_paintIndex));
                return true;
            }
            else {
                // With an 8-bit buffer, for example, 300 is refused and returns false, while with
                // a 16-bit buffer it is accepted. The change event's old value is null, so it
                // fires on every accepted change.
                if ((id < 256) || (paintBuffer.getBufferType() != DataBuffer.TYPE_BYTE)) {
                    m_paintIndex = id;
                    m_propertySupport.firePropertyChange(PROP_CHANGE_PAINT_INDEX, null, Integer.valueOf(m_paintIndex));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fails when there is no document, no label with that tag, or the label's id is refused by
     * setPaintLabelID.
     */
    public boolean setPaintLabelTag(String tag) {
        final BrainGraphDoc labelDoc = m_labelDoc;
        if (labelDoc == null) {
            return false;
        }
        BrainLabel label = labelDoc.getLabel(tag);
        if (label == null) {
            return false;
        }
        return setPaintLabelID(label.getId());
    }

    /**
     * Fills all 65536 entries (2048 x 4 x 8) with a 32-color cycle: bits of j pick red, green and
     * blue, and brightness shifts them to 1, 2, 4 or 8 before scaling by 255/8. Entry 13 gives
     * brightness 1 and j 5, so red and blue are 2, making 63, 0, 63, or 0x3F003F.
     */
    private void initColors() {
        final int[] colorArray = m_colorMap.getColors();

        // 2048 groups of repeated colors
        for (int index = 0, repeat = 0; repeat < 2048; repeat++) {
            // 4 groups of colors with increasing brightness
            for (int brightness = 0; brightness < 4; brightness++) {
                // 8 colors
                for (int j = 0; j < 8; j++) {
                    // default colors
                    int r = ((j & 4) != 0) ? 1 : 0;
                    int g = ((j & 2) != 0) ? 1 : 0;
                    int b = ((j & 1) != 0) ? 1 : 0;
                    // brighter group of colors
                    r <<= brightness;
                    g <<= brightness;
                    b <<= brightness;
                    // get color
                    colorArray[index++] = (r * 255 / 8) << 16 | (g * 255 / 8) << 8 | (b * 255 / 8);
                }
            }
        }
    }

    /**
     * Resets to the default palette, then applies each label's color; a label whose "Show"
     * property is false gets 0 instead. The array reaches the layer only when a buffer is given.
     */
    public void setupColorModel(VolumeBuffer buffer) {
        initColors();
        final int[] colorArray = m_colorMap.getColors();
        if (m_labelDoc != null) {
            BrainGraphDoc doc = m_labelDoc;
            final int size = doc.size();
            for (int i = 0; i < size; i++) {
                BrainLabel label = doc.getRow(i);
                if ((label != null) && (label.getColor() != null)) {
                    // use the "Show" property to determine if hidden
                    colorArray[label.getId()] = label.getColor().getRGB();
                    Boolean show = (Boolean)label.getProperty("Show");
                    if ((show != null) && !show) {
                        colorArray[label.getId()] = 0x0000;
                    }
                }
            }
        } 

        if (buffer != null) {
            updateColorMap();
        }
    }

    /**
     * Does nothing while there is no paint layer; otherwise the layer gets the map and every
     * client of the source is notified.
     */
    private final void updateColorMap() {
        if (m_paintLayer != null) {
            m_paintLayer.setColorMap(m_colorMap);
            // notify everything so all images that share this data (not direct "clients")
            // get updated as well.
            refreshClients();
        }
    }

    /**
     * Returns null when there is no layer, no document, or no label for the pixel value at that
     * position.
     */
    public BrainLabel getBrainLabel(double[] position) {
        CompositeLayer layer = m_paintLayer;
        if (layer == null) {
            return null;
        }
        BrainGraphDoc doc = getLabelDoc();
        if (doc == null) {
            return null;
        }
        final int value = layer.getPixel(position);
        return doc.getLabel(value);
    }

    /**
     * Linear scan in document row order; the first case-insensitive tag match wins.
     */
    public BrainLabel getBrainLabelByTagIgnoreCase(String tagName) {
        BrainGraphDoc labelDoc = m_labelDoc;
        if (labelDoc == null) {
            return null;
        }
        final int size = labelDoc.size();
        for (int i = 0; i < size; i++) {
            BrainLabel label = labelDoc.getRow(i);
            if (tagName.equalsIgnoreCase(label.getTag())) {
                return label;
            }
        }
        return null;
    }

    public PaintColorMap getColorMap() {
        return m_colorMap;
    }

    /**
     * The atlas property counts only when it is the Boolean.TRUE instance itself.
     */
    public boolean canSwitchToThisMode() {
        if ((m_paintBuffer == null) || (Boolean.TRUE == m_paintBuffer.getProperty(ATLAS_FILE))) {
            return false;
        }
        return true;
    }

    /**
     * With a null label, every root subtree is recolored starting from opaque black 0xff000000.
     * Otherwise the starting color is the label's own color if it or any ancestor is visible; a
     * label whose whole chain is hidden starts from black.
     */
    public void loadLabelHideProperties(BrainLabel label) {
        // load "hide" flag, and set up color based on parent if needed.
        int color = 0xff000000;
        if (label == null) {
            // load all labels
            loadLabelHideProperties(m_labelDoc.getRoots(), color);
        }
        else {
            // load label and recursively children
            BrainLabel ancestor = label;
            while ((ancestor != null) && isLabelHidden(ancestor)) {
                ancestor = ancestor.getParent();
            }
            if (ancestor != null) {
                color = label.getColor().getRGB();
            }
            loadLabelHideProperties(label, color);
        }
    }

    // uses "hide" color of parent if needed
    private void loadLabelHideProperties(BrainLabel label, int color) {

        // A visible label uses its own color and passes it to its children; a hidden one takes the
        // inherited color. For example, a hidden child of a visible red parent is drawn red, and
        // so are its visible children's hidden descendants.
        final int[] colorArray = m_colorMap.getColors();
        if (label.getProperty(PROP_HIDE_LABEL) != Boolean.TRUE) {
            color = label.getColor().getRGB();
        }
        // else use parent's color
        colorArray[label.getId()] = color;
        loadLabelHideProperties(label.getChildren(), color);
    }

    // load children
    private void loadLabelHideProperties(Collection list, int color) {
        // Applies the same inherited color to each label in the collection, recursing through
        // every descendant.
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            BrainLabel label = (BrainLabel)iter.next();
            loadLabelHideProperties(label, color);
        }
    }

    /**
     * True only when the hide property holds the Boolean.TRUE instance; a missing property means
     * visible.
     */
    public static boolean isLabelHidden(BrainLabel label) {
        if (label.getProperty(PROP_HIDE_LABEL) == Boolean.TRUE) {
            return true;
        }
        return false;
    }

}
