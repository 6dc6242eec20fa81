/*
 * Holds a workspace's menu bar, toolbar and status bar and swaps them into the shared main window:
 * showWorkSpace installs whichever are set and hideWorkSpace takes them out. Commands go into the
 * global registry under a key prefixed with the workspace name.
 */
package shiva.workspace;

import javax.swing.JMenuBar;
import javax.swing.JToolBar;

import shiva.core.Main;
import shiva.interfaces.Command;
import shiva.interfaces.StatusBar;

public abstract class XmlWorkSpace implements WorkSpace
{
	private JToolBar   	m_toolBar;
	private JMenuBar   	m_menuBar;
	private StatusBar  	m_statusBar;
	
	
	/**
	 * Returns name of the workspace. Used for prefixing commands.
	 */
	
	public abstract String getWorkSpaceName();
	
	
	public void reloadLayout()
	{
		/* do nothing */
	}
	
	
	public void addCommand(String name, Command cmd)
	{
		// The key is the workspace name, a slash, then the name, so workspace "edit" with name
		// "save" gives "edit/save".
		Main.addCommand(getWorkSpaceName()+'/'+name, cmd);
	}
	
	
	public Command getCommand(String name)
	{
		Command cmd;
		// A prefixed entry wins; if there is none, the bare name is looked up as a global command.
		cmd = Main.getCommand(getWorkSpaceName()+'/'+name);
		if (cmd != null) return cmd;
		return Main.getCommand(name);
	}
  
  
	public void showWorkSpace()
	{
		if (m_menuBar != null) Main.gui.setJMenuBar(m_menuBar);
		if (m_toolBar != null) Main.gui.setToolBar(m_toolBar);
		if (m_statusBar != null) Main.gui.setStatusBar(m_statusBar);
	}
  
  
	public void hideWorkSpace()
	{
	    if(m_menuBar != null) Main.gui.setJMenuBar(null);
	    // Unlike the other two, the toolbar is taken straight out of the content pane rather than
	    // reset through a setter.
	    if(m_toolBar != null) Main.gui.getContentPane().remove(m_toolBar);
	    if(m_statusBar != null) Main.gui.setStatusBar(null);
  }

  public void setToolBar(JToolBar toolBar)
  {
    m_toolBar = toolBar;
    // Only the current workspace updates the window at once; otherwise the bar is just kept for
    // the next showWorkSpace.
    if(WorkSpaceManager.getCurrentWorkSpace() == this)
      Main.gui.setToolBar(toolBar);
  }

  public void setMenuBar(JMenuBar menuBar)
  {
    m_menuBar = menuBar;
    if(WorkSpaceManager.getCurrentWorkSpace() == this)
      Main.gui.setJMenuBar(menuBar);
  }

  public void setStatusBar(StatusBar statusBar)
  {
    m_statusBar = statusBar;
    if(WorkSpaceManager.getCurrentWorkSpace() == this)
      Main.gui.setStatusBar(statusBar);
  }

  public JMenuBar getMenuBar()
  {
    return m_menuBar;
  }

  public JToolBar getToolBar()
  {
    return m_toolBar;
  }

  public StatusBar getStatusBar()
  {
    return m_statusBar;
  }
}
