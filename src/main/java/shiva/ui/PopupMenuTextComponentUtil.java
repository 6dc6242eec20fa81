/*
 * Attaches an edit context menu and undo/redo key bindings to a Swing text component. The static
 * entry point builds a StateHolder, which fills the menu from its own action objects, records each
 * undoable edit of the component's document in an UndoManager, and opens the menu on a
 * right-button click after refreshing which items are enabled. When the component's document is
 * replaced, the undo listener moves to the new document and the recorded history is dropped, so
 * undo never replays edits from a different document. Menu labels and keystrokes come from the
 * public static fields, read when each holder's actions are created.
 */
package shiva.ui;

import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

public class PopupMenuTextComponentUtil
{
	/**
	 * addPopupMenu keeps no reference to the holder; it stays reachable through the listeners and
	 * actions it registers on the component.
	 */
	static class StateHolder
	{
		/** Creates a new instance for the specified {@code JTextComponent}. */
		public StateHolder(JTextComponent comp)
		{
			m_comp = comp;
			m_menu = new JPopupMenu();
			
			// The action fields below are initialized before this constructor body runs, so they
			// already exist here; each menu item built from an Action follows its name,
			// accelerator and enabled state.
			m_menu.add(m_undoAction);
			m_menu.add(m_redoAction);
			m_menu.addSeparator();
			m_menu.add(m_cutAction);
			m_menu.add(m_copyAction);
			m_menu.add(m_pasteAction);
			m_menu.add(m_deleteAction);
			m_menu.addSeparator();
			m_menu.add(m_selectAllAction);
			
			// The undo listener registered just below forwards every edit into this manager, so it
			// must be assigned first.
			m_undoManager = new UndoManager();
			
			comp.getDocument().addUndoableEditListener(m_undoListener);
			comp.addMouseListener(m_popupListener);
			// Listening to the "document" property lets the handler below move the undo listener
			// when setDocument installs a new document.
			comp.addPropertyChangeListener("document", m_propListener);
			
			InputMap inputMap = comp.getInputMap();
			ActionMap actionMap = comp.getActionMap();
			// Only undo and redo are put into the component's input map here; the other
			// accelerators are set on their actions but not bound by this code.
			if (inputMap != null && actionMap != null)
			{
	            actionMap.put(STR_UNDO, m_undoAction);
	            actionMap.put(STR_REDO, m_redoAction);
	            inputMap.put(KEY_UNDO, STR_UNDO);
	            inputMap.put(KEY_REDO, STR_REDO);
			}
		}
		
		public JPopupMenu getPopupMenu()
		{
			return m_menu;
		}

		/**
		 * Runs right before the menu is shown, so enabled states reflect the moment of the click
		 * rather than being kept current.
		 */
		final void updatePopupMenuStates()
		{
			JTextComponent comp = m_comp;
			Document doc = comp.getDocument();
			
			// Undo/redo states
	        m_undoAction.setEnabled(m_undoManager.canUndo());
	        m_redoAction.setEnabled(m_undoManager.canRedo());

			// Sel. text
			int start = comp.getSelectionStart();
			int end = comp.getSelectionEnd();
            // A caret with no selection gives equal start and end, e.g. 3 and 3, which disables
            // cut, copy and delete; 3 to 7 enables them.
            boolean hasSelection = (start >= 0 && start != end);
			m_cutAction.setEnabled(hasSelection);
			m_copyAction.setEnabled(hasSelection);
			m_deleteAction.setEnabled(hasSelection);
			
			Clipboard clipBoard = comp.getToolkit().getSystemClipboard();
			// Paste is enabled whenever the system clipboard holds any content at all, whatever
			// its data flavor.
			m_pasteAction.setEnabled(clipBoard.getContents(null) != null);

   			int len = doc.getLength();
   			// Select All is disabled only when the selection already spans the whole text: with
   			// length 10, a selection 0..10 disables it while 0..9 enables it; an empty document
   			// with the caret at 0 also disables it.
   			m_selectAllAction.setEnabled(start > 0 || end < len);
		}

        final JTextComponent m_comp;
        final JPopupMenu m_menu;
		final UndoManager m_undoManager;

		private final AbstractAction m_undoAction = new AbstractAction()
		{
            {
                putValue(NAME, STR_UNDO);
                putValue(ACCELERATOR_KEY, KEY_UNDO);
            }

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The enabled flag is refreshed only when the menu opens, and UndoManager.undo
                // throws when nothing is left, so the check is repeated here.
                if (m_undoManager.canUndo())
                	m_undoManager.undo();
            }

		};

		private final AbstractAction m_redoAction = new AbstractAction()
		{
            {
                putValue(NAME, STR_REDO);
                putValue(ACCELERATOR_KEY, KEY_REDO);
            }

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Same guard as undo: UndoManager.redo throws when there is nothing to redo.
                if (m_undoManager.canRedo())
                	m_undoManager.redo();
            }

		};

		private final AbstractAction m_copyAction = new AbstractAction()
		{
            {
                putValue(NAME, STR_COPY);
                putValue(ACCELERATOR_KEY, KEY_COPY);
            }

            @Override
            public void actionPerformed(ActionEvent e)
            {
                m_comp.copy();
            }

		};

		private final AbstractAction m_cutAction = new AbstractAction()
		{
            {
                putValue(NAME, STR_CUT);
                putValue(ACCELERATOR_KEY, KEY_CUT);
            }

            @Override
            public void actionPerformed(ActionEvent e)
            {
                m_comp.cut();
            }

		};

		private final AbstractAction m_pasteAction = new AbstractAction()
		{
            {
                putValue(NAME, STR_PASTE);
                putValue(ACCELERATOR_KEY, KEY_PASTE);
            }

            @Override
            public void actionPerformed(ActionEvent e)
            {
                m_comp.paste();
            }

		};

		private final AbstractAction m_deleteAction = new AbstractAction()
		{
            {
                // Unlike the other editing actions, Delete has no accelerator.
                putValue(NAME, STR_DELETE);
            }

            @Override
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                	// Removes the selected range through the document, so the removal reaches the
                	// undo listener like any typed edit; any exception is swallowed, leaving the
                	// text as it was with no message.
                	int start = m_comp.getSelectionStart();
                	m_comp.getDocument().remove(start, m_comp.getSelectionEnd() - start);
                }
                catch (Exception ex) {}
            }

		};

		private final AbstractAction m_selectAllAction = new AbstractAction()
		{
            {
                putValue(NAME, STR_SELECT_ALL);
                putValue(ACCELERATOR_KEY, KEY_SELECT_ALL);
            }

            @Override
            public void actionPerformed(ActionEvent e)
            {
                m_comp.selectAll();
            }

		};

		private final MouseListener m_popupListener = new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Only a completed button-3 click opens the menu, not the platform popup trigger;
				// states are refreshed and the menu is placed at the click point in component
				// coordinates.
				if (e.getButton() == MouseEvent.BUTTON3)
				{
					JTextComponent comp = m_comp;
					if (!comp.hasFocus())
						comp.grabFocus();
					
					updatePopupMenuStates();
					m_menu.show(comp, e.getX(), e.getY());
				}
			}
		};

		final UndoableEditListener m_undoListener = new UndoableEditListener()
		{
			public void undoableEditHappened(UndoableEditEvent e)
			{
				// Every edit reported by the current document is recorded, so typing, paste, cut
				// and delete share one undo history.
				m_undoManager.addEdit(e.getEdit());
			}
		};

		private final PropertyChangeListener m_propListener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				// The cast sits inside the try, so an old value that is not a Document is ignored
				// instead of stopping the handler.
				try
				{
					Document doc = (Document)e.getOldValue();
					if (doc != null)
						doc.removeUndoableEditListener(m_undoListener);
				}
				catch (Exception ex) {}
				
				// Recorded edits belong to the replaced document, so they are discarded before
				// listening to the new one.
				m_undoManager.discardAllEdits();
				
				try
				{
					Document doc = (Document)e.getNewValue();
					if (doc != null)
						doc.addUndoableEditListener(m_undoListener);
				}
				catch (Exception ex) {}
			}
		};
	}

	/**
	 * Adds a popup menu to the specified {@code JTextComponent}.
	 * To access the returned <code>JPopupMenu</code> object in some
	 * cases is desirable if to change or add/remove some item.
	 */
	public static JPopupMenu addPopupMenu(JTextComponent comp)
	{
		// Only the menu is returned; callers may add or remove items, while state refresh and undo
		// tracking stay with the holder.
		return new StateHolder(comp).getPopupMenu();
	}

	/**
	 * These are mutable statics read when a holder's actions are built, so changing them affects
	 * only components decorated afterwards.
	 */
	public static String STR_UNDO = "Undo";
	public static String STR_REDO = "Redo";
	public static String STR_CUT = "Cut";
	public static String STR_COPY = "Copy";
	public static String STR_PASTE = "Paste";
	public static String STR_DELETE = "Delete";
	public static String STR_SELECT_ALL = "Select All";

	/**
	 * KeyStroke.getKeyStroke returns null for a string it cannot parse, so replacements should
	 * keep the "control pressed Z" form.
	 */
	public static KeyStroke KEY_UNDO = KeyStroke.getKeyStroke("control pressed Z");
	public static KeyStroke KEY_REDO = KeyStroke.getKeyStroke("control pressed Y");
	public static KeyStroke KEY_CUT = KeyStroke.getKeyStroke("control pressed X");
	public static KeyStroke KEY_COPY = KeyStroke.getKeyStroke("control pressed C");
	public static KeyStroke KEY_PASTE = KeyStroke.getKeyStroke("control pressed V");
	public static KeyStroke KEY_SELECT_ALL = KeyStroke.getKeyStroke("control pressed A");
}
