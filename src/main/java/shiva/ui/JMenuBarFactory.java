/*
 * Places menu items and separators for named commands into a menu bar, following a path of menu
 * names. The first path element names a top-level menu, which is found by its text or else
 * created. The middle elements are submenus, resolved or created by JMenuFactory.createPath. The
 * last element names the existing item after which the new entry is inserted. Commands come from
 * Main.getCommand, and a bar argument that is not a JMenuBar is ignored.
 */
package shiva.ui;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import shiva.core.ActionCommand;
import shiva.core.Main;

public final class JMenuBarFactory
{
	public static JMenuBar createMenuBar()
	{
		return new JMenuBar();
	}

	/**
	 * For example, {"&File", "Export", "Save"} puts the item under File > Export, right after an
	 * item labelled "Save". If no such item exists, the item is appended.
	 */
	public static void addItem(Object menuBar, String[] menuPath,
							   String cmdName)
	{
		if (!(menuBar instanceof JMenuBar))
		{
			return;
		}
		// The cast assumes every registered command is an ActionCommand. An unknown name is logged
		// and nothing is added.
		ActionCommand cmd = (ActionCommand)Main.getCommand(cmdName);
		if (cmd == null)
		{
			System.err.println("Command not found: "+cmdName);
			return;
		}
		JMenuItem item = JMenuFactory.createMenuItem(cmd);
		if (item != null)
		{
			JMenu menu = createPath((JMenuBar)menuBar, menuPath);
			JMenuFactory.insertItemAfter(menu, menuPath[menuPath.length-1], item);
		}
	}
	
	public static void addSeparator(Object menuBar, String[] menuPath)
	{
		if (!(menuBar instanceof JMenuBar))
		{
			return;
		}
		JMenu menu = createPath((JMenuBar)menuBar, menuPath);
		// The path must have at least one element, because its last element is read here.
		JMenuFactory.insertSeparatorAfter(menu, menuPath[menuPath.length-1]);
	}
	
	private static JMenu createPath(JMenuBar menuBar, String[] menuPath)
	{
		// Reuses a top menu only if its text matches the name without its "&" marker; otherwise a
		// new menu is appended to the bar.
		JMenu menu = getMenu(menuBar, menuPath[0]);
		if (menu == null)
		{			
			menu = JMenuFactory.createMenu(menuPath[0], false);
			menuBar.add(menu);
		}
		return JMenuFactory.createPath(menu, menuPath);
	}
	
	private static JMenu getMenu(JMenuBar menuBar, String menuName)
	{
		int menuCount = menuBar.getMenuCount();
		
		for (int i=0 ; i<menuCount ; ++i)		
		{
			JMenuItem item = menuBar.getMenu(i);
			// The regex removes the first "&" that has a character after it, so "&File" matches a
			// menu whose text is "File", the same way createMenu strips it.
			if (item != null && item.getText().equals(menuName.replaceFirst("&(?=.)", "")) && item instanceof JMenu)
			{
				return (JMenu)item;
			}
		}
		return null;
	}
}
