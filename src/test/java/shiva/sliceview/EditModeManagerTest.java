/*
 * Tests EditModeManager on a bare CompositeSource. The toggles returned by addEditMode act as
 * radio buttons together with the view mode. A handler can refuse a switch through
 * canSwitchToThisMode, and the source's events reach only the current handler. The tests also
 * drive the undo and redo commands that initCommands registers on an anonymous XmlWorkSpace, and
 * check how brush sizes are rounded and clamped. JUnit builds a new instance for each test, so
 * each test starts with a fresh source and manager.
 */
package shiva.sliceview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.AbstractUndoableEdit;

import org.junit.Test;

import shiva.core.ActionCommand;
import shiva.core.ToggleCommand;
import shiva.event.ShivaEvent;
import shiva.volume.CompositeSource;
import shiva.workspace.XmlWorkSpace;

public class EditModeManagerTest
{
	private final CompositeSource m_src = new CompositeSource("modes");
	private final EditModeManager m_manager = new EditModeManager(m_src);

	/**
	 * Appends a word to m_log for each switch-in, switch-out and event call, so one string
	 * comparison checks both the order and the number of calls.
	 */
	private static class Handler implements EditModeHandler
	{
		/**
		 * The fixed answer this handler gives to canSwitchToThisMode.
		 */
		final boolean m_canSwitch;
		String m_log = "";
		Handler(boolean canSwitch) { m_canSwitch = canSwitch; }
		public boolean canSwitchToThisMode() { return m_canSwitch; }
		public void swtichToThisMode() { m_log += "in "; }
		public void switchAwayFromThisMode() { m_log += "out "; }
		public void handleShivaEvent(ShivaEvent e) { m_log += "event "; }
		public void handleMouseEvent(Component c, MouseEvent e) {}
		public void handleKeyEvent(Component c, KeyEvent e) {}
		public void paintComponent(Component c, Graphics g) {}
	}

	/**
	 * Selecting a mode toggle leaves the old mode; a refusing handler keeps the current one; the
	 * current toggle cannot be deselected alone; source events reach only the current handler.
	 */
	@Test
	public void modesAreRadioTogglesAndOnlyTheCurrentGetsEvents()
	{
		Handler paint = new Handler(true), refusing = new Handler(false);
		ToggleCommand paintMode = m_manager.addEditMode(paint);
		ToggleCommand refusingMode = m_manager.addEditMode(refusing);
		// A new manager starts in view mode.
		assertTrue(m_manager.getViewMode().isSelected());

		paintMode.setSelected(true);
		assertSame(paintMode, m_manager.getMode());
		assertFalse(m_manager.getViewMode().isSelected());
		// The refusing handler is never switched in: its toggle is turned back off and paint stays
		// current.
		refusingMode.setSelected(true);
		assertSame(paintMode, m_manager.getMode());
		assertFalse(refusingMode.isSelected());
		// Deselecting the current toggle on its own is undone.
		paintMode.setSelected(false);
		assertTrue(paintMode.isSelected());

		// This event reaches paint and logs "event". Switching to view mode logs "out", and the
		// second event reaches no handler, which gives "in event out ".
		m_src.fireShivaEvent(new ShivaEvent(null, "test", null));
		m_manager.setMode(m_manager.getViewMode());
		m_src.fireShivaEvent(new ShivaEvent(null, "test", null));
		assertEquals("in event out ", paint.m_log);
		assertEquals("", refusing.m_log);
		assertTrue(m_manager.getViewMode().isSelected());
		assertFalse(paintMode.isSelected());
	}

	/**
	 * The undo and redo commands follow the history; a null edit is ignored; discarding empties it.
	 */
	@Test
	public void undoAndRedoCommandsFollowTheHistory() throws Exception
	{
		XmlWorkSpace ws = new XmlWorkSpace() {
			public String getWorkSpaceName() { return "editModeManagerTest"; }
		};
		m_manager.initCommands(ws);
		final ActionCommand undo = (ActionCommand) ws.getCommand("EditMode/undo");
		final ActionCommand redo = (ActionCommand) ws.getCommand("EditMode/redo");
		final AbstractUndoableEdit edit = new AbstractUndoableEdit();

		// All steps run in one event-thread task, in order, so each assertion sees the state right
		// after the call before it.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				assertFalse(undo.isEnabled());
				// An event carrying a null edit must leave undo disabled.
				m_manager.undoableEditHappened(new UndoableEditEvent(this, null));
				assertFalse(undo.isEnabled());
				m_manager.undoableEditHappened(new UndoableEditEvent(this, edit));
				assertTrue(undo.isEnabled());
				// Undo reverses the edit, so it can no longer be undone; undo turns off and redo
				// turns on, and redo makes the edit undoable again.
				undo.actionPerformed(null);
				assertFalse(edit.canUndo());
				assertFalse(undo.isEnabled());
				assertTrue(redo.isEnabled());
				redo.actionPerformed(null);
				assertTrue(edit.canUndo());
				// Discarding the history disables both commands.
				m_manager.discardAllEdits();
				assertFalse(undo.isEnabled());
				assertFalse(redo.isEnabled());
			}
		});
	}

	/**
	 * Brushes exist for odd sizes 1..33 only.
	 */
	@Test
	public void brushSizeIsOddWithinBrushRange()
	{
		final int[] fired = new int[1];
		m_manager.addPropertyChangeListener("brushSize", e -> fired[0] = (Integer) e.getNewValue());
		// Even sizes round up, so 4 becomes 5 and listeners get 5. Sizes below range clamp to 1
		// and above range to 33.
		m_manager.setBrushSize(4);
		assertEquals(5, m_manager.getBrushSize());
		assertEquals(5, fired[0]);
		m_manager.setBrushSize(0);
		assertEquals(1, m_manager.getBrushSize());
		m_manager.setBrushSize(40);
		assertEquals(33, m_manager.getBrushSize());
	}
}
