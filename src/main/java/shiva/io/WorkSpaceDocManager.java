/*
 * Manager that keeps its own default open actions and properties but takes filters, filter and
 * document property GUIs and the auto-open filter from a parent manager. Default-action and
 * property lookups try this manager first and fall back to the parent when they get null.
 */
package shiva.io;

import java.io.File;
import java.util.LinkedList;

public class WorkSpaceDocManager extends DocManager
{
	private final DocManager m_parent;
	
	public WorkSpaceDocManager(DocManager parent)
	{
		m_parent = parent;
	}
	public OpenAction getDefaultOpenAction(Class docClass)
	{
		OpenAction action = super.getDefaultOpenAction(docClass);
		if (action != null)
			return(action);
		return m_parent.getDefaultOpenAction(docClass);
	}
	public DocFilter getAutoOpenDocFilter()
	{
		return(m_parent.getAutoOpenDocFilter());
	}
	public DocPropertyGUI getDocPropertyGUI(Class docClass)
	{
		return m_parent.getDocPropertyGUI(docClass);
	}
	/**
	 * Filter lookups go only to the parent, so filters added to this manager are not consulted
	 * here.
	 */
	public DocFilter getFilter(File file, Class docClass, boolean read)
	{
		return m_parent.getFilter(file, docClass, read);
	}
	public LinkedList getFilterList(Class docClass, boolean read)
	{
		return m_parent.getFilterList(docClass, read);
	}
	public FilterPropertyGUI getFilterPropertyGUI(DocFilter filter)
	{
		return(m_parent.getFilterPropertyGUI(filter));
	}
	public Object getProperty(String name)
	{
		Object value = super.getProperty(name);
		if (value == null)
			return(m_parent.getProperty(name));
		return(value);
	}
}
