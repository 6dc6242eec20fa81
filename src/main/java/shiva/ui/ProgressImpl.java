/*
 * One progress entry, a label above a bar, owned by a ProgressReportImpl that shows it in its
 * dialog. A maximum of zero or less at construction, or exactly zero through setMaximum, makes the
 * bar indeterminate. close reports to the owner once and then drops it, which is what isClosed
 * checks.
 */
package shiva.ui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import shiva.interfaces.Progress;

public class ProgressImpl extends JPanel implements Progress
{
	public ProgressImpl(ProgressReportImpl parent, int min, int max)
	{
		super(new BorderLayout());

		m_parent = parent;

		m_bar = new JProgressBar(min, max);
		if (max <= 0)
		    m_bar.setIndeterminate(true);
		
		m_label = new JLabel("Progress");
		
		add(m_label, BorderLayout.NORTH);
		add(m_bar, BorderLayout.CENTER);
	}

	public void setTitle(String title)
	{
		m_label.setText(title);
		// A new title can change the entry's size, so the owner re-packs its dialog.
		m_parent.updateUI();
	}

	public void setMinimum(int min)
	{
		m_bar.setMinimum(min);
	}

	public void setMaximum(int max)
	{
		m_bar.setMaximum(max);
		if (max == 0)
		    m_bar.setIndeterminate(true);
		else
		    if (m_bar.isIndeterminate())
		        m_bar.setIndeterminate(false);
	}

	public void setValue(int value)
	{
	    m_bar.setValue(value);
	}
	
	public int getValue()
	{
		return m_bar.getValue();
	}

	public void close()
	{
		if (m_parent != null)
		{
			m_parent.finishedProgress(this);
			m_parent = null;
		}
	}
	
	public boolean isClosed()
	{
		if (m_parent == null)
			return true;
		
		return false;
	}

	// Fields
	
	private ProgressReportImpl m_parent;
	private JProgressBar m_bar;
	private JLabel m_label;
}
