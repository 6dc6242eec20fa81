/*
 * Static helpers that turn ActionCommands into Swing menu entries and place them. An "&" in a menu
 * name marks the following character as the mnemonic. A ToggleCommand becomes a JCheckBoxMenuItem
 * that uses the command itself as its button model. createPath finds or creates nested submenus by
 * their display text. The insert methods put a new item or separator just after a named item.
 */
package shiva.ui;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import shiva.core.ActionCommand;
import shiva.core.ToggleCommand;
import shiva.workspace.XmlWorkSpace;

public class JMenuFactory
{
	/**
	 * These flags are read when an item is created, so changing them affects only items made
	 * afterwards.
	 */
	public static boolean showIcon = false;
	public static boolean showToolTip = false;
	
	/**
	 * For example, "Sa&ve" gives the text "Save" with mnemonic 'v'. Only the first "&" is handled,
	 * and an "&" in last position stays in the text with no mnemonic.
	 */
	public static JMenu createMenu(String text, boolean addSpace)
	{
		char key = 0;
		int codeIndex = text.indexOf("&");
		if (codeIndex >= 0 && text.length() > codeIndex+1)
		{
			key = text.charAt(codeIndex+1);
			text = text.substring(0,codeIndex)+text.substring(codeIndex+1);
		}
		JMenu menu = new JMenu(text);
		if (key != 0)
		{
			menu.setMnemonic(key);
		}
		return menu;
	}
	
	/**
	 * Applies the same "&" parsing to an existing menu. If the text has no marker, the menu keeps
	 * its current mnemonic.
	 */
	public static void setMenuText(JMenu menu, String text, boolean addSpace)
	{
		char key = 0;
		int codeIndex = text.indexOf("&");
		if (codeIndex >= 0 && text.length() > codeIndex+1)
		{
			key = text.charAt(codeIndex+1);
			text = text.substring(0,codeIndex)+text.substring(codeIndex+1);
		}
		menu.setText(text);
		if (key != 0)
		{
			menu.setMnemonic(key);
		}
	}
	
	public static JMenu createMenu(String text)
	{
		return createMenu(text, true);
	}
	
	public static JMenuItem createMenuItem(XmlWorkSpace ws, String cmdName)
	{
		ActionCommand cmd = (ActionCommand)ws.getCommand(cmdName);
		if (cmd == null)
		{
			System.err.println("Command not found: "+cmdName);
			return null;
		}
		return createMenuItem(cmd);
	}
	
	/**
	 * setModel needs a ButtonModel, so a ToggleCommand serves as the model. The checkbox then
	 * shows and changes the command's own selected state.
	 */
	public static JMenuItem createMenuItem(ActionCommand cmd)
	{
		JMenuItem item;
		if (cmd instanceof ToggleCommand)
		{
			ToggleCommand tc = (ToggleCommand)cmd;
			item = new JCheckBoxMenuItem((String)cmd.getValue(Action.NAME));
			item.setModel(tc);
		}
		else
		{
			// Built from the Action, the item takes its name, icon and enabled state from the
			// command.
			item = new JMenuItem(cmd);
		}
		if (!cmd.isEnabled())
		{
			item.setEnabled(false);
		}
		if (showIcon)
		{
			Icon icon = (Icon)cmd.getValue(Action.SMALL_ICON);
			if (icon != null)
			{
				item.setIcon(icon);
			}
		}
		else
		{
			// With showIcon off, any icon the Action supplied is removed.
			item.setIcon(null);
		}
		if (showToolTip)
		{
			String text = (String)cmd.getValue(Action.SHORT_DESCRIPTION);
			item.setToolTipText(text);
		}
		return item;
	}
	
	public static void insertItemAfter(JMenu menu, String menuName, JMenuItem menuItem)
	{
		if (menu == null)
		{
			return;
		}
		int prevItemIndex = getItemIndex(menu, menuName);
		// The new item takes the index after the matching item; with no match it is appended.
		menu.insert(menuItem, prevItemIndex+1);
	}
	
	public static void insertSeparatorAfter(JMenu menu, String menuName)
	{
		if (menu == null)
		{
			return;
		}
		if (menuName == null)
		{
			menu.addSeparator();
		}
		else
		{
			// A null name appends the separator; otherwise it goes after the matching item, or at
			// the end if nothing matches.
			int prevItemIndex = getItemIndex(menu, menuName);
			menu.insertSeparator(prevItemIndex+1);
		}
	}
	
	public static JMenu createPath(JMenu menu, String[] menuPath)
	{
		if (menu == null)
		{
			return null;
		}
		// The loop covers indices 1 through length-2. Index 0 is the menu passed in and the last
		// index is the item name. For a path of length 2, the loop does not run and the given menu
		// is returned.
		int pathLength = menuPath.length-1;
		for (int i=1; i<pathLength ; ++i)
		{
			JMenu newMenu = getMenu(menu, menuPath[i]);
			if (newMenu == null)
			{
				newMenu = createMenu(menuPath[i]);
				menu.add(newMenu);
			}
			menu = newMenu;
		}
		
		return menu;
	}
	
	private static JMenu getMenu(JMenu menu, String menuName)
	{
		int menuCount = menu.getItemCount();
		for (int i=0 ; i<menuCount ; ++i)
		{
			JMenuItem item = menu.getItem(i);
			// The name has its "&" stripped before the comparison, but getItemIndex compares names
			// exactly, so an item name given with "&" never matches.
			if (item != null && menuName.replaceFirst("&(?=.)", "").equals(item.getText()) && item instanceof JMenu)
			{
				return (JMenu)item;
			}
		}
		return null;
	}
	
	private static int getItemIndex(JMenu menu, String menuName)
	{
		int menuCount = menu.getItemCount();
		for (int i=0 ; i<menuCount ; ++i)
		{
			JMenuItem item = menu.getItem(i);
			// getItem returns null for entries that are not menu items, such as separators, so
			// they are skipped. A miss returns the item count, which makes the caller append.
			if (item != null && item.getText().equals(menuName))
			{
				return i;
			}
		}
		return menuCount;
	}
}
