package shiva.sliceview;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;

import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

import shiva.core.ActionCommand;
import shiva.core.ToggleCommand;
import shiva.event.ShivaEvent;
import shiva.event.ShivaListener;
import shiva.tools.paint.Brush;
import shiva.volume.CompositeSource;
import shiva.workspace.XmlWorkSpace;

/**
 * Holds the edit modes of the slice views as radio toggles, the undo history of their edits and
 * the brush size. Events of the source reach only the handler of the current mode.
 */
public class EditModeManager implements UndoableEditListener, ShivaListener
{
	/**
	 * View mode: the views navigate, so its handler does nothing.
	 */
	private static final EditModeHandler VIEW_HANDLER = new EditModeHandler() {
		public boolean canSwitchToThisMode() { return true; }
		public void swtichToThisMode() {}
		public void switchAwayFromThisMode() {}
		public void handleShivaEvent(ShivaEvent e) {}
		public void handleMouseEvent(Component c, MouseEvent e) {}
		public void handleKeyEvent(Component c, KeyEvent e) {}
		public void paintComponent(Component c, Graphics g) {}
	};

	private final CompositeSource m_src;
	private final HashMap m_handlers = new HashMap();
	private final ToggleCommand m_viewMode;
	private ToggleCommand m_mode;
	private int m_brushSize = 1;
	private final PropertyChangeSupport m_propSupport = new PropertyChangeSupport(this);
	private final UndoManager m_undoManager = new UndoManager();

	private final ActionCommand m_undo = new ActionCommand() {
		public void actionPerformed(ActionEvent e) {
			if (m_undoManager.canUndo()) m_undoManager.undo();
			updateUndoCommands();
		}
	};

	private final ActionCommand m_redo = new ActionCommand() {
		public void actionPerformed(ActionEvent e) {
			if (m_undoManager.canRedo()) m_undoManager.redo();
			updateUndoCommands();
		}
	};

	/**
	 * Selecting a mode toggle switches to it. The current mode cannot be deselected by itself;
	 * only choosing another mode leaves it.
	 */
	private class ModeCommand extends ToggleCommand {
		public void actionPerformed(ActionEvent e) {
			if (isSelected()) {
				if (this != m_mode) setMode(this);
			} else if (this == m_mode) {
				setSelected(true);
			}
		}
	}

	public EditModeManager(CompositeSource src)
	{
		m_src = src;
		m_viewMode = addEditMode(VIEW_HANDLER);
		m_mode = m_viewMode;
		m_viewMode.setSelected(true);
		updateUndoCommands();
		src.addShivaListener(this);
	}

	public void initCommands(XmlWorkSpace ws)
	{
		ws.addCommand("EditMode/viewMode", m_viewMode);
		ws.addCommand("EditMode/undo", m_undo);
		ws.addCommand("EditMode/redo", m_redo);
	}

	public CompositeSource getSource()
	{
		return m_src;
	}

	/**
	 * Returns the toggle that selects the new mode.
	 */
	public ToggleCommand addEditMode(EditModeHandler handler)
	{
		ToggleCommand mode = new ModeCommand();
		synchronized (m_handlers) {
			m_handlers.put(mode, handler);
		}
		return mode;
	}

	public ToggleCommand getMode()
	{
		return m_mode;
	}

	public ToggleCommand getViewMode()
	{
		return m_viewMode;
	}

	public EditModeHandler getModeHandler()
	{
		synchronized (m_handlers) {
			return (EditModeHandler) m_handlers.get(m_mode);
		}
	}

	/**
	 * Leaves the current mode and enters the given one, unless its handler refuses; the toggles
	 * follow.
	 */
	public void setMode(ToggleCommand mode)
	{
		EditModeHandler handler;
		synchronized (m_handlers) {
			handler = (EditModeHandler) m_handlers.get(mode);
		}
		if (mode == m_mode || handler == null) return;
		if (!handler.canSwitchToThisMode()) {
			mode.setSelected(false);
			return;
		}
		ToggleCommand old = m_mode;
		getModeHandler().switchAwayFromThisMode();
		m_mode = mode;
		old.setSelected(false);
		mode.setSelected(true);
		handler.swtichToThisMode();
	}

	public void shivaNotify(ShivaEvent e)
	{
		getModeHandler().handleShivaEvent(e);
	}

	/**
	 * May be called from worker threads; the undo and redo commands are updated on the event
	 * thread.
	 */
	public void undoableEditHappened(UndoableEditEvent e)
	{
		if (e.getEdit() == null) return;
		m_undoManager.undoableEditHappened(e);
		updateUndoCommands();
	}

	public void discardAllEdits()
	{
		m_undoManager.discardAllEdits();
		updateUndoCommands();
	}

	private void updateUndoCommands()
	{
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() { updateUndoCommands(); }
			});
			return;
		}
		m_undo.setEnabled(m_undoManager.canUndo());
		m_redo.setEnabled(m_undoManager.canRedo());
	}

	public int getBrushSize()
	{
		return m_brushSize;
	}

	/**
	 * Brushes exist only for odd sizes up to Brush.MAXBRUSHSIZE, so the size is clamped to
	 * 1..MAXBRUSHSIZE and an even size is raised to the next odd one.
	 */
	public void setBrushSize(int size)
	{
		if (size < 1) size = 1;
		if (size > Brush.MAXBRUSHSIZE) size = Brush.MAXBRUSHSIZE;
		if ((size & 1) == 0) size++;
		int old = m_brushSize;
		m_brushSize = size;
		m_propSupport.firePropertyChange("brushSize", old, size);
	}

	public void addPropertyChangeListener(String name, PropertyChangeListener l)
	{
		m_propSupport.addPropertyChangeListener(name, l);
	}

	public void removePropertyChangeListener(String name, PropertyChangeListener l)
	{
		m_propSupport.removePropertyChangeListener(name, l);
	}
}
