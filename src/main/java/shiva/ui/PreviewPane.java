/*
 * Side panel for a file chooser that swaps in option editors matching the selected file filter. On
 * a filter change it replaces the filter's editor in the center and the editor for the filter's
 * document class at the top, each only when that key changed; a selected-file change is forwarded
 * to both editors. getProperties(Hashtable) then gathers the read-only flag and both editors'
 * values into one table, while the plain setter and getter only store and return a separate table.
 */
package shiva.ui;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import shiva.io.DocFilter;
import shiva.io.DocManager;
import shiva.io.DocPropertyGUI;
import shiva.io.FilterPropertyGUI;

public class PreviewPane extends JPanel implements PropertyChangeListener
{
	public PreviewPane(DocManager docManager, JFileChooser fc)
	{
		super(new BorderLayout());
		
		add(m_readOnly, BorderLayout.SOUTH);
		
		m_docManager = docManager;
		fc.addPropertyChangeListener(this);
		m_fileChooser = fc;
	}

	public void propertyChange(PropertyChangeEvent e)
	{
		String prop = e.getPropertyName();
		if (JFileChooser.FILE_FILTER_CHANGED_PROPERTY.equals(prop))
		{
			boolean doValidate = false;
			
			// Filter changed
			JFileChooser chooser = (JFileChooser)e.getSource();
			DocFilter filter = (DocFilter)chooser.getFileFilter();
			// Compared by reference: reselecting the same filter object keeps its editor, and a
			// different filter with the same document class replaces the center editor but leaves
			// the top one.
			if (m_filter != filter)
			{
				if (m_filterGUI != null)
				{
					remove((JComponent)m_filterGUI);
					doValidate = true;
				}
				
				m_filter = filter;
				m_filterGUI = (filter == null) ? null : m_docManager.getFilterPropertyGUI(filter);
				if (m_filterGUI != null)
				{
					add((JComponent)m_filterGUI, BorderLayout.CENTER);
					m_filterGUI.setFileChooser(m_fileChooser);
					
					doValidate = true;
				}
			}

			// Doc class changed
			Class docClass = (filter == null) ? null : filter.getDocClass();
			if (m_docClass != docClass)
			{
				if (m_docPropertyGUI != null)
				{
					remove((JComponent)m_docPropertyGUI);
					doValidate = true;
				}
				
				m_docClass = docClass;
				m_docPropertyGUI = (docClass == null) ? null : m_docManager.getDocPropertyGUI(docClass);
				if (m_docPropertyGUI != null)
				{
					add((JComponent)m_docPropertyGUI, BorderLayout.NORTH);
					doValidate = true;
				}
			}
			
			// Layout is redone only when a component was added or removed; the repaint below runs
			// for every property event.
			if (doValidate)
				revalidate();
		}
		else
			if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop))
			{
				if (m_docPropertyGUI != null)
					m_docPropertyGUI.propertyChange(e);
				if (m_filterGUI != null)
					m_filterGUI.propertyChange(e);
			}

		repaint();
	}

	public void setProperties(Hashtable properties)
	{
		m_properties = properties;
	}

	public Hashtable getProperties()
	{
		return m_properties;
	}

	/**
	 * Each editor receives the table returned by the previous step, so callers should use the
	 * returned table; filter values are applied last and can overwrite earlier keys.
	 */
	public Hashtable getProperties(Hashtable properties)
	{
		properties.put("readOnly", m_readOnly.isSelected());
		
		if (m_docPropertyGUI != null)
			properties = m_docPropertyGUI.getProperties(properties);
		
		return (m_filterGUI == null) ? properties : m_filterGUI.getProperties(properties);
	}

	// Fields
	
	private final DocManager m_docManager;
	private final JCheckBox m_readOnly = new JCheckBox("read only");

	private Class m_docClass;
	private DocFilter m_filter;
	private FilterPropertyGUI m_filterGUI;
	private DocPropertyGUI m_docPropertyGUI;
	private JFileChooser m_fileChooser;
	private Hashtable m_properties;
}
