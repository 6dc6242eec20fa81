/*
 * Keeps a set of ToggleCommands and listens to the item events of each one. When a member reports
 * that it is no longer selected, every selected member is cleared and that member is selected
 * again. A member therefore cannot be turned off by deselecting it directly.
 */
package shiva.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashSet;
import java.util.Iterator;

import shiva.core.ToggleCommand;

public class CommandGroup implements ItemListener
{
	private final HashSet m_list;

	public CommandGroup()
	{
		m_list = new HashSet();
	}

	public void add(ToggleCommand cmd)
	{
		synchronized (m_list)
		{
			if (m_list.contains(cmd))
				return;
			m_list.add(cmd);
			// joinGroup runs once per command, because a command already in the set returns early.
			// The listener is registered outside the lock.
			cmd.joinGroup();
		}
		cmd.addItemListener(this);
	}

	public void itemStateChanged(ItemEvent e)
	{
		ToggleCommand cmd = (ToggleCommand)e.getSource();
		// Events from a command that is now selected need no action here.
		if ((cmd != null) && !cmd.isSelected())
		{
			synchronized (m_list)
			{
				Iterator iter = m_list.iterator();
				ToggleCommand tc;
				while (iter.hasNext())
				{
					tc = (ToggleCommand)iter.next();
					if (tc.isSelected())
						tc.setSelected(false);
				}
			}
			cmd.setSelected(true);
		}
	}
}
