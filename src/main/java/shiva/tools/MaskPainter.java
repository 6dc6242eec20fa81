/*
 * Lets the user paint a mask volume in slice views as one edit mode of an EditModeManager. The
 * constructor registers m_maskModeHandler as a mode and gets back the toggle command m_maskMode.
 * It also listens to the manager's composite source, so the mask layer is dropped once it leaves
 * that source. setMaskLayer moves the chosen layer into that source and notifies property
 * listeners. While the mode is active, mouse events paint through BrushPaint and each stroke is
 * handed to the manager as an undoable edit; entering the mode starts tracking brush-size changes
 * to keep the paint cursor sized, and leaving it stops tracking and clears the cursor.
 */
package shiva.tools;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.UndoableEdit;

import shiva.core.ToggleCommand;
import shiva.event.ShivaEvent;
import shiva.event.ShivaLayerEvent;
import shiva.event.ShivaListener;
import shiva.event.ShivaMouseEvent;
import shiva.event.ShivaPaintCursorEvent;
import shiva.sliceview.EditModeHandler;
import shiva.sliceview.EditModeManager;
import shiva.sliceview.SliceView;
import shiva.tools.paint.BrushPaint;
import shiva.util.VolumeBufferUtils;
import shiva.editworkspace.EditWorkSpace;
import shiva.volume.CompositeLayer;
import shiva.volume.CompositeSource;
import shiva.volume.VolumeBuffer;
import shiva.workspace.XmlWorkSpace;

public final class MaskPainter {
  /**
   * Property names fired through m_propertySupport: the first when the mask layer changes, the
   * second with the pixel value under the cursor when a mouse release reaches the paint handler.
   */
  public static final String PROP_CHANGE_MASK_LAYER = "MaskVolume";
  public static final String PROP_CHANGE_PAINT_END = "PaintEnd";
  private ShivaEvent m_message;

  private ToggleCommand m_viewMode;

  private PropertyChangeSupport m_propertySupport;

  private final EditModeManager m_modeManager;
  private final ToggleCommand m_maskMode;

  private CompositeLayer m_maskLayer;
  /**
   * Runs on every event from the composite source. After a layer event, if the mask layer is no
   * longer found in the source it is cleared, which also leaves mask mode if that mode is active.
   */
  private final ShivaListener m_maskListener = new ShivaListener() {
    @Override
    public void shivaNotify(ShivaEvent e) {
      CompositeLayer maskLayer = m_maskLayer;
      if ((e instanceof ShivaLayerEvent) && (maskLayer != null)) {
        //I need to check whether m_maskLayer is still in our source.
        int index = m_modeManager.getSource().indexOf(m_maskLayer);
        if (index < 0) { //I've been removed!
          setMaskLayer(null);
        }
      }
    }
  };

  private final EditModeHandler m_maskModeHandler = new EditModeHandler() {
    @Override
    public void handleKeyEvent(Component c, KeyEvent e) {}

    @Override
    public void handleMouseEvent(Component c, MouseEvent e) {}

    @Override
    public void paintComponent(Component c, Graphics g) {}

    // Mask mode can only be entered while a mask volume exists and its atlasFile property is not
    // Boolean.TRUE. The volume comes from the painter held in EditWorkSpace.maskPainter, not from
    // this instance.
    @Override
    public boolean canSwitchToThisMode() {
      VolumeBuffer vb = MaskPainter.getMaskVolume();
      if (vb != null) {
        // atlas volumes cannot be painted
        if (Boolean.TRUE != vb.getProperty("atlasFile")) {
          return true;
        }
      }
      return false;
    }

    @Override
    public void handleShivaEvent(ShivaEvent e) {
      if (e instanceof ShivaMouseEvent) {
        ShivaMouseEvent mouseMsg = (ShivaMouseEvent) e;
        double[] pos = mouseMsg.position;
        MouseEvent event = mouseMsg.event;
        CompositeLayer maskLayer = getMaskLayer();
        VolumeBuffer vb = null;
        if (maskLayer != null) {
          vb = (VolumeBuffer) maskLayer.getSource();
        }
        if (vb != null) {
          // Read before painting, so the value reported at paint end is the pixel under the cursor
          // as it was before this event's stroke.
          int value = maskLayer.getPixel(pos);
          if (e.getSource() instanceof SliceView) {
            SliceView viewer = (SliceView) (e.getSource());
            int[] dim = mouseMsg.dim;
            int eventMask = event.getModifiersEx();
            // The left button paints 255 and the right button paints 0, over a brush of the
            // manager's current size; if both are held, only the left branch runs. Each stroke
            // becomes one undoable edit with the mask buffer as its source, and then the viewer
            // repaints.
            if ((eventMask & MouseEvent.BUTTON1_DOWN_MASK) != 0) {
              UndoableEdit undoEdit = BrushPaint.paint(m_modeManager.getSource(),
                      maskLayer, null, null, pos, dim[0], dim[1], 255, m_modeManager.getBrushSize());
              m_modeManager.undoableEditHappened(new UndoableEditEvent(vb, undoEdit));
              viewer.refreshPaint();
            } else if ((eventMask & MouseEvent.BUTTON3_DOWN_MASK) != 0) {
              UndoableEdit undoEdit = BrushPaint.paint(m_modeManager.getSource(),
                      maskLayer, null, null, pos, dim[0], dim[1], 0, m_modeManager.getBrushSize());
              m_modeManager.undoableEditHappened(new UndoableEditEvent(vb, undoEdit));
              viewer.refreshPaint();
            }
            // Paint-end listeners are told only for a release event, even if no button is held.
            if (mouseMsg.eventType == ShivaMouseEvent.MOUSE_RELEASED) {
              m_propertySupport.firePropertyChange(PROP_CHANGE_PAINT_END, null, new Integer(value));
            }
          }
        }
      }
    }

    @Override
    public void swtichToThisMode() {
      // Brush-size changes are followed only while this mode is active; switchAwayFromThisMode
      // removes the same listener.
      m_modeManager.addPropertyChangeListener("brushSize", m_brushSizeListener);
      VolumeBuffer vb = getMaskVolume();
      if (vb != null) {
        // No cursor event is sent when there is no mask volume, since the cursor size is derived
        // from the volume and the brush size together.
        double[] cursor = VolumeBufferUtils.getCursorSize(vb, m_modeManager.getBrushSize());
        CompositeSource src = m_modeManager.getSource();
        src.fireShivaEvent(new ShivaPaintCursorEvent(MaskPainter.this, cursor));
      }
    }

    @Override
    public void switchAwayFromThisMode() {
      m_modeManager.removePropertyChangeListener("brushSize", m_brushSizeListener);
      CompositeSource src = m_modeManager.getSource();
      // A null cursor tells listeners to stop drawing the paint cursor, and the stored PaintCursor
      // property on the root composite is cleared to match.
      src.fireShivaEvent(new ShivaPaintCursorEvent(this, null));
      EditWorkSpace.rootComposite.setProperty("PaintCursor", null);
    }
  };

  private final PropertyChangeListener m_brushSizeListener = new PropertyChangeListener() {
    @Override
    public void propertyChange(PropertyChangeEvent e) {
      VolumeBuffer vb = getMaskVolume();
      double[] cursor = VolumeBufferUtils.getCursorSize(vb, m_modeManager.getBrushSize());
      CompositeSource src = m_modeManager.getSource();
      // Unlike the mode switch, a size change also stores the cursor as the source's PaintCursor
      // property before announcing it.
      src.setProperty("PaintCursor", cursor);
      src.fireShivaEvent(new ShivaPaintCursorEvent(this, cursor));
    }
  };

  public MaskPainter(EditModeManager modeManager) {
    m_modeManager = modeManager;
    m_viewMode = modeManager.getViewMode();
    m_propertySupport = new PropertyChangeSupport(this);
    m_maskMode = modeManager.addEditMode(m_maskModeHandler);
    CompositeSource compSrc = modeManager.getSource();
    compSrc.addShivaListener(m_maskListener);
  }

  public ToggleCommand getMaskMode() {
    return m_maskMode;
  }

  public void initCommands(XmlWorkSpace ws) {
    ws.addCommand("MaskPainter/paintMode", m_maskMode);
  }

  public void addPropertyListener(PropertyChangeListener listener) {
    m_propertySupport.addPropertyChangeListener(listener);
  }

  public void addPropertyListener(String name, PropertyChangeListener listener) {
    m_propertySupport.addPropertyChangeListener(name, listener);
  }

  public void removePropertyListener(PropertyChangeListener listener) {
    m_propertySupport.removePropertyChangeListener(listener);
  }

  public void removePropertyListener(String name, PropertyChangeListener listener) {
    m_propertySupport.removePropertyChangeListener(name, listener);
  }

  /**
   * Set the specified layer as my mask layer.
   * @param layer the new mask layer
   */
  public void setMaskLayer(CompositeLayer layer) {
    CompositeLayer oldLayer = m_maskLayer;
    // Setting the same layer again does nothing and fires no event.
    if (layer == oldLayer) {
      return;
    }
    CompositeSource src = m_modeManager.getSource();
    if (oldLayer != null) {
      // The old layer leaves the source and all undo edits are discarded, since they were recorded
      // against the old mask buffer.
      src.removeLayer(oldLayer);
      m_modeManager.discardAllEdits();
    }
    // A layer that is null or not a mask layer leaves the painter without a mask. Mask mode is
    // then exited to the view mode, so painting cannot continue without a target.
    if ((layer != null) && VolumeBufferUtils.isMaskLayer(layer)) {
      src.addLayer(layer);
      m_maskLayer = layer;
    } else {
      m_maskLayer = null;
      ToggleCommand mode = m_modeManager.getMode();
      if (mode == m_maskMode) {
        m_modeManager.setMode(m_modeManager.getViewMode());
      }
    }
    m_propertySupport.firePropertyChange(PROP_CHANGE_MASK_LAYER, oldLayer, layer);
  }

  public CompositeLayer getMaskLayer() {
    return m_maskLayer;
  }

  /**
   * Reads the painter held in EditWorkSpace.maskPainter rather than any particular instance, and
   * returns null when that painter has no mask layer.
   */
  public static VolumeBuffer getMaskVolume() {
    CompositeLayer layer = EditWorkSpace.maskPainter.getMaskLayer();
    if (layer == null) {
      return null;
    }
    return (VolumeBuffer) (layer.getSource());
  }
}
