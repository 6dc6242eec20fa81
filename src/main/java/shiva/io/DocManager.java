/*
 * Opens and saves Document objects through registered DocFilter instances, which are kept per
 * document class and in all-class lists, separately for reading and writing. Interactive opening
 * shows a reused JFileChooser with a PreviewPane accessory, then passes down the open overloads:
 * the chosen filter supplies a ReaderWriter, reader.open builds the document, and an OpenAction
 * from the properties or the per-class default runs on it. Saving goes from save to saveAs when no
 * file or writer is recorded, then to doSave, which records the file and writer on success. The
 * properties Hashtable handed down the open chain is modified in place and carries the DOCCLASS,
 * FILE, OPENACTION and READONLY keys between steps.
 */
package shiva.io;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import shiva.core.Main;
import shiva.ui.PreviewPane;

/**
 * <code>DocManager</code> is a resource broker for {@link Document document files}.  It opens resources
   using {@link DocFilter DocFilters} and has a filter table for read and write operations.
   @see Document
   @see DocFilter 
   @see OpenAction
 */
public class DocManager
{
	public static String	MSG_REPLACE_TITLE	= "Confirm Save As";
	/**
	 * The {0} placeholder is filled with the chosen file's absolute path in saveAs.
	 */
	public static MessageFormat	MSG_REPLACE		= new MessageFormat("{0} already exists.\nDo you want to replace it?");
	public static String	MSG_NOT_FOUND_TITLE	= "Error";
	public static MessageFormat	MSG_NOT_FOUND	= new MessageFormat("{0} was not found.");
	public static final String READONLY		= "readOnly";	// Boolean: open as read-only?
	public static final String OPENACTION	= "openAction";	// OpenAction
	public static final String SHOW_PROGRESS= "showProgress";
	public static final String FILE			= "file";		// File: file to open
	public static final String DOCCLASS		= "docClass";	// Class: document class
	private final Hashtable	m_readFilterMap;		// Class -> LinkedList
	/**
	 * Every read filter in registration order, whatever its class; getFilterList returns this list
	 * when asked with a null class.
	 */
	private final LinkedList m_readFilterAll;
	private final Hashtable	m_writeFilterMap;		// Class -> LinkedList
	private final LinkedList m_writeFilterAll;
	private final Hashtable m_defaultOpenActionMap; // Class -> OpenAction
	private final Hashtable	m_filterPropertyMap;	// DocFilter -> FilterPropertyGUI
	private final Hashtable	m_docPropertyMap;		// Class -> DocPropertyGUI
	/**
	 * Built on first interactive open and reused afterwards, except on Mac, where a new chooser is
	 * built for each call.
	 */
	private JFileChooser	m_openFileChooser;
	private JFileChooser	m_saveFileChooser;
	/**
	 * Created together with m_openFileChooser; it receives the properties before the dialog and
	 * returns them, possibly changed, after approval.
	 */
	private PreviewPane		m_previewPane;
	private DocFilter		m_autoOpenDocFilter;
	/**
	 * The manager's own named values, separate from the per-open properties tables.
	 */
	private final Hashtable m_properties = new Hashtable();

	public DocManager()
	{
		m_readFilterMap = new Hashtable();
		m_readFilterAll = new LinkedList();
		m_writeFilterMap = new Hashtable();
		m_writeFilterAll = new LinkedList();
		m_defaultOpenActionMap = new Hashtable();

		m_filterPropertyMap = new Hashtable();
		m_docPropertyMap = new Hashtable();
		// The auto-open filter used by open(File, Hashtable) and open(File, boolean); when it is
		// null, both return null.
		m_autoOpenDocFilter = DefaultAutoOpenFilter.getInstance();
	}

	/**
	 * Adds the filter to the list keyed by its document class and to the all-class list; the order
	 * of calls decides which filter getFilter tries first. Adding the same filter twice leaves two
	 * entries.
	 */
	public void addReadFilter(DocFilter filter)
	{
		LinkedList list = (LinkedList)m_readFilterMap.get(filter.getDocClass());
		if (list == null)
		{
			list = new LinkedList();
			m_readFilterMap.put(filter.getDocClass(), list);
		}
		list.add(filter);
		m_readFilterAll.add(filter);
	}

	/**
	 * Same as addReadFilter, but for the write lists that saveAs offers in its chooser.
	 */
	public void addWriteFilter(DocFilter filter)
	{
		LinkedList list = (LinkedList)m_writeFilterMap.get(filter.getDocClass());
		if (list == null)
		{
			list = new LinkedList();
			m_writeFilterMap.put(filter.getDocClass(), list);
		}
		list.add(filter);
		m_writeFilterAll.add(filter);
	}

	public void setFilterPropertyGUI(DocFilter filter, FilterPropertyGUI gui)
	{
		m_filterPropertyMap.put(filter, gui);
	}

	public FilterPropertyGUI getFilterPropertyGUI(DocFilter filter)
	{
		return((FilterPropertyGUI)m_filterPropertyMap.get(filter));
	}

	public void setDocPropertyGUI(Class docClass, DocPropertyGUI gui)
	{
		m_docPropertyMap.put(docClass, gui);
	}

	public DocPropertyGUI getDocPropertyGUI(Class docClass)
	{
		return((DocPropertyGUI)m_docPropertyMap.get(docClass));
	}


	public void setDefaultOpenAction(Class docClass, OpenAction action)
	{
		m_defaultOpenActionMap.put(docClass, action);
	}

	public OpenAction getDefaultOpenAction(Class docClass)
	{
		return((OpenAction)m_defaultOpenActionMap.get(docClass));
	}

	public DocFilter getAutoOpenDocFilter()
	{
		return(m_autoOpenDocFilter);
	}

	public void setAutoOpenDocFilter(DocFilter filter)
	{
		m_autoOpenDocFilter = filter;
	}

	/**
	 * Returns the first filter, in registration order, whose accept takes the file, or null when
	 * the class has no list or no filter accepts it. A null class tries all read or all write
	 * filters.
	 */
	public DocFilter getFilter(File file, Class docClass, boolean read)
	{
		LinkedList list = getFilterList(docClass, read);
		if (list == null)
			return null;
		for (Iterator iter = list.iterator(); iter.hasNext();)
		{
			DocFilter filter = (DocFilter)iter.next();
			if (filter.accept(file))
			{
				return filter;
			}
		}
		return null;
	}

	/**
	 * A non-null class with no registered filters gives null rather than an empty list. The list
	 * returned is the internal one, so changing it changes the registry.
	 */
	public LinkedList getFilterList(Class docClass, boolean read)
	{
		Hashtable map = read ? m_readFilterMap : m_writeFilterMap;
		if (docClass != null)
			return (LinkedList)map.get(docClass);
		else
			return read ? m_readFilterAll : m_writeFilterAll;
	}

	public Document open(Component parent, Class docClass, Hashtable properties) throws IOException
	{
		return open(parent, null, docClass, properties);
	}

	public Document open(Component parent, File startDirectory, Class docClass, Hashtable properties)
		throws IOException
	{
		LinkedList filterList = getFilterList(docClass, true);
		// This covers both a class with no filters and an empty all-class list.
		if (filterList == null || filterList.size() == 0)
		{
			System.err.println("no suitable file filters found!");
			return(null);
		}
		DocFilter[] filters = new DocFilter[filterList.size()];
		filterList.toArray(filters);
		if (properties == null)
			properties = new Hashtable();
		// A DOCCLASS already in the caller's properties takes precedence over docClass.
		if (docClass != null)
		{
			if (properties.get(DOCCLASS) == null)
				properties.put(DOCCLASS, docClass);
		}
		return open(parent, startDirectory, filters, properties);
	}

	public Document open(Component parent, File startDirectory, DocFilter[] filters, Hashtable properties)
			throws IOException
	{
		if (filters == null)
			throw new NullPointerException("DocFilter list cannot be null.");
		if (filters.length == 0)
			throw new IllegalArgumentException("At least DocFilter needs to be specified.");
		//  Create a file chooser
		if (m_openFileChooser != null && !Main.isRunningMac)
		{
			// Reuse clears the filters and selection left by the previous call.
			m_openFileChooser.resetChoosableFileFilters();
			m_openFileChooser.setSelectedFile(null);
		}
		else
		{
			m_openFileChooser = new JFileChooser();
			// Without a usable start directory, the new chooser starts in the working directory
			// (user.dir).
			if (startDirectory == null || !startDirectory.isDirectory())
			{
				m_openFileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
			}
			m_previewPane = new PreviewPane(this, m_openFileChooser);
			m_openFileChooser.setAccessory(m_previewPane);
		}
		// A valid start directory is applied whether the chooser is new or reused.
		if (startDirectory != null && startDirectory.isDirectory())
		{
			m_openFileChooser.setCurrentDirectory(startDirectory);
		}
		// Only the given filters are offered, which the DocFilter cast after approval relies on.
		m_openFileChooser.setAcceptAllFileFilterUsed(false);
		for (int i = 0; i < filters.length; i++)
		{
			m_openFileChooser.addChoosableFileFilter(filters[i]);
		}
		m_openFileChooser.setFileFilter(filters[0]);
		if (properties == null)
			properties = new Hashtable();
		// The preview pane starts from the caller's properties, so its controls can show and edit
		// them.
		m_previewPane.setProperties(properties);
		//  show the dialog on the event dispatch thread
		int returnVal = JFileChooser.CANCEL_OPTION;
		// showOpenDialog must run on the event dispatch thread; from any other thread,
		// invokeAndWait blocks until the dialog closes.
		if (SwingUtilities.isEventDispatchThread())
		{
			returnVal = m_openFileChooser.showOpenDialog(parent);
		}
		else
		{
			// A one-element array carries the result out of the anonymous Runnable, which cannot
			// assign a local variable.
			final Object[] returnObj = new Object[1];
			final JFileChooser fc = m_openFileChooser;
			try
			{
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run()
					{
						int returnVal = fc.showOpenDialog(parent);
						returnObj[0] = new Integer(returnVal);
					}
				});
			}
			catch (Exception ignore)
			{
			}
			// If invokeAndWait failed, the exception is dropped, returnVal stays CANCEL_OPTION,
			// and the method returns null.
			if (returnObj[0] != null)
				returnVal = ((Integer)returnObj[0]).intValue();
		}
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			DocFilter filter = (DocFilter)m_openFileChooser.getFileFilter();
			File file = m_openFileChooser.getSelectedFile();
			// The filter may adjust the chosen name before opening; opening passes true here,
			// while saveAs passes false.
			file = filter.repairFileName(file, true);
			// The preview pane folds its settings back into the table, and the returned table
			// replaces it.
			properties = m_previewPane.getProperties(properties);
			// A default action is added only when the caller set none; it is looked up by the
			// chosen filter's class, not by the requested class.
			if (properties.get(OPENACTION) == null)
			{
				OpenAction action = getDefaultOpenAction(filter.getDocClass());
				if (action != null)
					properties.put(OPENACTION, action);
			}
			return open(file, filter, properties);
		}
		else
		{
			return(null);
		}
	}

	/**
	 * A file the filter rejects gives null before its existence is checked. DOCCLASS defaults to
	 * the filter's class when the caller left it unset.
	 */
	public Document open(File file, DocFilter filter, Hashtable properties) throws IOException
	{
		if (!filter.accept(file))
			return null;
		ReaderWriter reader = filter.getReaderWriter(file);
		if (properties == null)
			properties = new Hashtable();
		if (properties.get(DOCCLASS) == null)
			properties.put(DOCCLASS, filter.getDocClass());
		return open(file, reader, properties);
	}

	public Document open(File file, Class docClass, Hashtable properties) throws IOException
	{
		if (properties == null)
			properties = new Hashtable();
		// Any filter that accepts the file is used; with a null class, every read filter is tried.
		DocFilter filter = getFilter(file, docClass, true);
		// With no filter for the file there is nothing to open, as when a filter rejects it.
		if (filter == null)
			return null;
		// Unlike the filter overload, this always overwrites DOCCLASS with a given class; a null
		// class, which takes any filter, leaves DOCCLASS to the filter overload.
		if (docClass != null)
			properties.put(DOCCLASS, docClass);
		return open(file, filter, properties);
	}

	/**
	 * Callers must pass a non-null properties table. A missing file shows an error dialog and
	 * throws FileNotFoundException before any status message is set.
	 */
	public Document open(File file, ReaderWriter reader, Hashtable properties) throws IOException
	{
		if (!file.exists())
		{
			JOptionPane.showMessageDialog(null, MSG_NOT_FOUND.format(new String[]{file.getAbsolutePath()}),
					MSG_NOT_FOUND_TITLE, JOptionPane.ERROR_MESSAGE);
			throw new FileNotFoundException(file.getAbsolutePath());
		}
		boolean success = false;
		try
		{
			Main.setStatus("Opening "+file);
			// FILE is stored before reader.open so the reader can read it from the table.
			properties.put(FILE, file);
			Document doc = reader.open(this, file, properties);
			// Returning null from inside the try leaves success false, so the finally block
			// reports failure through Main.warn.
			if (doc == null)
				return(null);
			doc.setFile(file);
			// An action in the properties wins; otherwise the default for DOCCLASS is used.
			OpenAction action = (OpenAction)properties.get(OPENACTION);
			if (action == null)
				action = getDefaultOpenAction((Class)properties.get(DOCCLASS));
			if (action != null)
				action.fileOpened(this, doc, properties);
			else
				System.out.println("no opening action...");
			success = true;
			return(doc);
		}
		finally
		{
			// The finally block runs on a return or an exception; exceptions from the reader or
			// the action still propagate after the warning.
			if (success)
			{
				Main.setStatus(file+" opened successfully.");
			}
			else
			{
				Main.warn(file+" opening failed.  Please check the log window for more information.");
			}
		}
	}

	/**
	 * Post process of document after it is already created by internal objects,
	 * not opened/imported by any reader/writer.
	 */
	public Document open(Document doc, Class docClass) throws IOException
	{
		// Uses the document's own properties; no reader runs and no status message is set.
		OpenAction action = (OpenAction)doc.getProperty(OPENACTION);
		if (action == null)
			action = getDefaultOpenAction(docClass);
		if (action != null)
			action.fileOpened(this, doc, doc.getProperties());
		return doc;
	}

	public Document open(File file, Hashtable properties) throws IOException
	{
		if (m_autoOpenDocFilter == null)
			return(null);
		if (properties == null)
			properties = new Hashtable();
		return open(file, m_autoOpenDocFilter, properties);
	}

	public Document open(File file, boolean readOnly) throws IOException
	{
		if (m_autoOpenDocFilter == null)
			return(null);
		// A fresh table holds READONLY only when it was requested.
		Hashtable properties = new Hashtable();
		if (readOnly)
		{
			properties.put(READONLY, Boolean.TRUE);
		}
		return open(file, m_autoOpenDocFilter, properties);
	}

	public boolean save(Document document)
	{
		// Main.gui is the parent of any dialog.
		return save(document, Main.gui);
	}

	public boolean save(Document document, Component parent)
	{
		// A read-only or unchanged document counts as saved and nothing is written.
		if (document.isReadOnly() || !document.isDirty())
			return(true);
		File file = document.getFile();
		ReaderWriter writer = document.getWriter();
		// Without a recorded file or writer (doSave records both), the user chooses through
		// saveAs.
		if (file == null || writer == null)
		{
			return saveAs(document, parent);
		}
		return doSave(document, file, writer);
	}

	public boolean saveAs(Document doc)
	{
		return saveAs(doc, Main.gui);
	}

	public boolean saveAs(Document doc, Component parent)
	{
		File file = doc.getFile();
		if (m_saveFileChooser != null && !Main.isRunningMac)
		{
			m_saveFileChooser.resetChoosableFileFilters();
		}
		else
		{
			m_saveFileChooser = new JFileChooser();
			//  Setting the current directory:
			m_saveFileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
		}
		m_saveFileChooser.setAcceptAllFileFilterUsed(false);
		// When DOCCLASS is absent, the document's runtime class selects the write filters.
		Class docClass = (Class)doc.getProperty(DOCCLASS);
		if (docClass == null)
			docClass = doc.getClass();
		LinkedList filters = getFilterList(docClass, false);
		// With no write filters for the class, this returns false without showing a dialog.
		if (filters == null)
			return(false);
		for (int i = 0; i < filters.size(); i++)
			m_saveFileChooser.addChoosableFileFilter((FileFilter)filters.get(i));
		if (filters.size() > 0)
			m_saveFileChooser.setFileFilter((FileFilter)filters.getFirst());
		if (file != null)
			m_saveFileChooser.setSelectedFile(file);
		int returnVal = JFileChooser.CANCEL_OPTION;
		while (true)
		{
			returnVal = m_saveFileChooser.showSaveDialog(parent);
			if (returnVal != JFileChooser.APPROVE_OPTION)
				return(false);
			DocFilter filter = (DocFilter)m_saveFileChooser.getFileFilter();
			// The writer comes from the selected filter, asked with a null file.
			ReaderWriter writer = filter.getReaderWriter(null);
			File newFile = m_saveFileChooser.getSelectedFile();
			// This is a reference comparison: only a File object other than the preselected one
			// has its name repaired by the filter.
			if (newFile != file)
				newFile = filter.repairFileName(newFile, false);
			if (!newFile.exists())
				return doSave(doc, newFile, writer);
			String msg = MSG_REPLACE.format(new String[] { newFile.getAbsolutePath() });
			// Choosing No, or closing the confirmation, shows the chooser again.
			returnVal = JOptionPane.showConfirmDialog(parent, msg, MSG_REPLACE_TITLE, JOptionPane.YES_NO_OPTION);
			if (returnVal == JOptionPane.YES_OPTION)
			{
				return doSave(doc, newFile, writer);
			}
			else if (returnVal == JOptionPane.CANCEL_OPTION)
				break;
		}
		return(false);
	}

	/**
	 * The writer gets a fresh, empty properties table. The document's file, writer and dirty flag
	 * change only when save returns true; exceptions are printed and count as failure, so callers
	 * get false instead of an exception.
	 */
	public boolean doSave(Document document, File file, ReaderWriter writer)
	{
		boolean success = false;
		try
		{
			if (writer.save(this, document, file, new Hashtable()))
			{
				document.setFile(file);
				document.setWriter(writer);
				document.setDirty(false);
				success = true;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		if (success)
			Main.setStatus(file+" saved successfully.");
		else
			Main.warn(file+" saving failed.  Please check the log window for more information.");

		return(success);
	}
	
	//
	//  Property methods
	//
	public Object getProperty(String name)
	{
		return(m_properties.get(name));
	}
	
	public void setProperty(String name, Object value)
	{
		// A null value removes the name, so getProperty then returns null for it.
		if (value == null)
			m_properties.remove(name);
		else
			m_properties.put(name, value);
	}
}
