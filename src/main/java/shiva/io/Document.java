package shiva.io;

import java.awt.Component;
import java.io.File;
import java.util.Map;

import javax.swing.JOptionPane;

import shiva.interfaces.ResourceProperties;
import shiva.util.ResourcePropertiesImpl;

/**
 * shiva.io.Document is a basis for File I/O support.  One Document
 * corresponds to one physical file.
   @see DocManager
 */
public abstract class Document implements ResourceProperties
{
	private boolean m_dirty;
	private ReaderWriter m_writer;
	private final ResourcePropertiesImpl m_propertiesImpl;

	public Document(Map properties)
	{
		m_propertiesImpl = new ResourcePropertiesImpl(properties);
	}

	public boolean isReadOnly()
	{
		// An absent READONLY property means writable.
		Boolean b = (Boolean)getProperty(DocManager.READONLY);
		return(b == null ? false : b.booleanValue());
	}
	
	public void setReadOnly(boolean readOnly)
	{
		setProperty(DocManager.READONLY, readOnly);
	}

	/**
	 * A read-only document is never reported as dirty, so it is
	 * protected from being modified by mistake.
	 */
	public boolean isDirty()
	{
		if (!m_dirty || isReadOnly())
			return(false);
		return(true);
	}
	
	public void setDirty(boolean dirty)
	{
		m_dirty = dirty;
	}
	
	public File getFile()
	{
		// Stored under the same FILE key that DocManager.open puts into the opening properties.
		return (File)getProperty(DocManager.FILE);
	}

	public void setFile(File file)
	{
		setProperty(DocManager.FILE, file);
	}

	/**
	 * Check whether the document has been modified without saving;
	 * if so, prompt confirmation of kiss-off.  Return false if
	 * this action is cancelled.
	 * @param parent parent component of the confirmation dialog
	 * @param manager DocManager for a caller to save/save-as
	 * @param canCancel if it can be cancelled, present yes/no/cancel dialog;
	 *   otherwise, yes/no prompt.
	 * @return true if the document can be closed; otherwise false
	 */
	public boolean canClose(Component parent, DocManager manager, boolean canCancel)
	{
		if (isReadOnly() || !isDirty())
			return(true);
		int options = JOptionPane.YES_NO_CANCEL_OPTION;
		// Without a cancel button, closing the dialog counts as neither yes nor cancel, so the
		// document closes unsaved; with one, closing the dialog cancels.
		if (!canCancel)
			options = JOptionPane.YES_NO_OPTION;
		int choice = JOptionPane.showConfirmDialog(parent, "Do you want to save and close this document?", "Confirm", options);
		if (choice == JOptionPane.CANCEL_OPTION || (canCancel && choice == JOptionPane.CLOSED_OPTION))
			return(false);
		if (choice == JOptionPane.YES_OPTION)
		{
			// A failed or abandoned save keeps the document open.
			boolean saved = manager.save(this);
			if (!saved)
				return(false);
		}
		return(true);
	}

	//
	//  ResourceProperties implementation
	//
	public Object getProperty(String name)
	{
		return m_propertiesImpl.getProperty(name);
	}
	
	public Object setProperty(String name, Object value)
	{
		return m_propertiesImpl.setProperty(name, value);
	}
	
	public Map getProperties()
	{
		return m_propertiesImpl.getProperties();
	}

	public void setProperties(Map properties)
	{
		m_propertiesImpl.setProperties(properties);
	}
	
	public ReaderWriter getWriter()
	{
		return m_writer;
	}

	public void setWriter(ReaderWriter writer)
	{
		m_writer = writer;
	}
}
