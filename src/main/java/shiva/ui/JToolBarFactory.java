/*
 * Builds fixed toolbars with an etched border and fills them with buttons for named commands. A
 * ToggleCommand becomes a JToggleButton that uses the command as its model; any other command
 * becomes a JButton bound to the command as its Action. Three private flags decide whether the
 * name, tooltip and action-command string are applied. Buttons are made non-focusable.
 */
package shiva.ui;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.EtchedBorder;

import shiva.core.ActionCommand;
import shiva.core.Main;
import shiva.core.ToggleCommand;
import shiva.workspace.XmlWorkSpace;

public final class JToolBarFactory
{
	/**
	 * These flags are never reassigned in this class, so buttons always hide their text and show
	 * tooltips, and the action-command step is skipped.
	 */
	private static boolean m_showText = false;
	private static boolean m_showToolTip = true;
	private static boolean m_actionCommand = false;
	
    public static JToolBar createToolBar()
	{
		JToolBar toolBar = new JToolBar();

		// fixed toolbar with a lowered etched border
		toolBar.setFloatable(false);
		toolBar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		return toolBar;
	}
	
	public static void addSeparator(Component toolBar)
	{
		if (!(toolBar instanceof JToolBar))
		{
			return;
		}
		((JToolBar)toolBar).addSeparator();
	}
	
	/**
	 * Looks the command up in Main's registry. The workspace overload below looks it up in a given
	 * workspace instead.
	 */
	public static AbstractButton addButton(Component toolBar, 
										   String cmdName)
	{
		if (!(toolBar instanceof JToolBar))
		{
			return null;
		}
		ActionCommand cmd = (ActionCommand)Main.getCommand(cmdName);
		if (cmd== null)
		{
			System.err.println("Unable to find command: "+cmdName);
			return null;
		}
		AbstractButton button = createButton(cmd);
		((JToolBar)toolBar).add(button);
		return button;
	}
	
	public static AbstractButton createButton(XmlWorkSpace ws, 
											  String cmdName)
	{
		ActionCommand cmd = (ActionCommand)ws.getCommand(cmdName);
		if (cmd== null)
		{
			System.err.println("Unable to find command: "+cmdName);
			return null;
		}
		return createButton(cmd);
	}
	
	public static AbstractButton createButton(ActionCommand cmd)
	{
		AbstractButton button;
		if (cmd instanceof ToggleCommand)
		{
			ToggleCommand tc = (ToggleCommand)cmd;
			// The toggle button gets only the icon from the command; its selected state lives in
			// the shared command model.
			button = new JToggleButton((Icon)cmd.getValue(Action.SMALL_ICON));
			button.setModel(tc);
		}
		else
		{
			button = new JButton(cmd);
		}
		if (m_showText)
		{
			String text = (String)cmd.getValue(Action.NAME);
			if (text != null)
			{
				button.setText(text);
			}
		}
		else
		{
			// Clearing the text removes the name a JButton took from its Action, leaving a button
			// that shows only its icon.
			button.setText(null);
		}
		if (m_showToolTip)
		{
			String text = (String)cmd.getValue(Action.SHORT_DESCRIPTION);
			if (text != null)
			{
				button.setToolTipText(text);
			}
		}
		if (m_actionCommand)
		{
			String text = (String)cmd.getValue(Action.ACTION_COMMAND_KEY);
			if (text != null)
			{
				button.setActionCommand(text);
			}
		}
		// Copies the command's disabled state at creation time; later changes are not followed
		// here.
		if (!cmd.isEnabled())
		{
			button.setEnabled(false);
		}
		button.setFocusable(false); // toolbar buttons don't take focus
		return button;
	}
}
