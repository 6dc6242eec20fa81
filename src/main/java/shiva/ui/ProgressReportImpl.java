/*
 * Shared modal dialog that stacks every active progress entry together with components attached to
 * an entry. newProgress creates the dialog if needed, adds a new ProgressImpl and queues a show or
 * re-pack; finished entries are only queued and leave the dialog when the next entry starts or
 * when every registered entry has finished, which also disposes the dialog. Public mutators
 * synchronize on the single instance, while showing, packing and disposal run later on the Swing
 * event thread.
 */
package shiva.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import shiva.core.Main;
import shiva.interfaces.Progress;
import shiva.interfaces.ProgressReport;

public class ProgressReportImpl implements ProgressReport
{
	public static ProgressReportImpl getInstance()
	{
		return s_instance;
	}

	private ProgressReportImpl() {}

	/**
	 * Entries finished earlier are removed here, so they disappear when a new entry starts rather
	 * than when they close.
	 */
	public synchronized Progress newProgress(int min, int max)
	{
		createDialog();

		removeOld();
		
		ProgressImpl prog = new ProgressImpl(this, min, max);
		
		addProgress(prog);
		
		updateUI();
		return prog;
	}
	
	public synchronized void finishedProgress(Progress comp)
	{
		m_toBeRemoved.add(comp);
		
		// With two entries registered, the first close gives 1 >= 2 and leaves the dialog up; the
		// second gives 2 >= 2, removing both and disposing the dialog.
		if (m_toBeRemoved.size() >= m_progressHash.size())
		{
		    removeOld();
			
			if (m_dialog != null)
			{
				// Queued after the show, so a progress that ends before its dialog appears still
				// closes it.
				final JDialog dialog = m_dialog;
				SwingUtilities.invokeLater(new Runnable() { public void run() { dialog.dispose(); } });
				m_dialog = null;
			}
		}
	}

	public synchronized void addProgressComponent(Progress parent, Component comp)
	{
		// parent must be an entry returned by newProgress and not yet removed, since its list is
		// looked up here.
		LinkedList list = (LinkedList)m_progressHash.get(parent);
		if (!list.contains(comp))
		{
			list.add(comp);

			createDialog();
			// Extra components are appended as new rows after all existing rows, not directly
			// under their parent entry.
			addComponent(comp);
			updateUI();
		}
	}
	
	public synchronized void removeProgressComponent(Progress parent, Component comp)
	{
		LinkedList list = (LinkedList)m_progressHash.get(parent);
		if (list.contains(comp))
		{
			list.remove(comp);
			
			if (m_dialog != null)
			{
				Container contentPane = m_dialog.getContentPane();
				contentPane.remove(comp);
				updateUI();
			}
		}
	}
		
	private void addProgress(Progress prog)
	{
		addComponent((Component)prog);
		m_progressHash.put(prog, new LinkedList());
	}
	
	private void addComponent(Component c)
	{
		// Returns silently without a dialog; every caller creates one first.
		if (m_dialog == null)
			return;
		
		Container contentPane = m_dialog.getContentPane();
		
		GridBagConstraints gc = new GridBagConstraints();
		// REMAINDER ends the row, so each component takes its own full-width row, stacked in the
		// order added.
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.WEST;
		
		contentPane.add(c, gc);
	}

	private void removeOld()
	{
		if (m_toBeRemoved.size() > 0)
		{
		    Iterator iter = m_toBeRemoved.iterator();
		    while (iter.hasNext())
		    	removeProgress((Progress)iter.next());

		    m_toBeRemoved.clear();
		}
	}

	private void removeProgress(Progress prog)
	{
		if (m_dialog != null)
		{
			Container contentPane = m_dialog.getContentPane();

			LinkedList list = (LinkedList)m_progressHash.get(prog);
			Iterator iter = list.iterator();
			while (iter.hasNext())
				contentPane.remove((Component)iter.next());
	
			contentPane.remove((Component)prog);
		}

		// The map entry is dropped even when no dialog exists, so a later removeOld does not see
		// it again.
		m_progressHash.remove(prog);
	}
	
	private void createDialog()
	{
		if (m_dialog == null)
		{
			// An explicitly set parent wins over Main.getParentFrame; a Frame or Dialog owner uses
			// its matching constructor, anything else an ownerless dialog, always modal.
			Window parentFrame = m_parentFrame;
			if (parentFrame == null)
				parentFrame = Main.getParentFrame();
			
			JDialog dialog = null;
			
			if (parentFrame instanceof Frame)
				dialog = new JDialog((Frame)parentFrame, TITLE, true);
			else
				if (parentFrame instanceof Dialog)
					dialog = new JDialog((Dialog)parentFrame, TITLE, true);
				else
					dialog = new JDialog((Frame)null, TITLE, true);
	
			Container contentPane = dialog.getContentPane();
			contentPane.setLayout(new GridBagLayout());
			
			m_dialog = dialog;
		}
	}

	public synchronized void updateUI()
	{
		final JDialog dialog = m_dialog;
		if (dialog == null)
			return;

		// Showing a modal dialog blocks until it closes, so it is queued on the event thread
		// instead of running inside this synchronized method.
		SwingUtilities.invokeLater(new Runnable()
		{
		   public void run()
		   {
		       if (dialog.isVisible())
			   {
		   	       Dimension size = dialog.getSize();
		   	       Dimension preferredSize = dialog.getPreferredSize();
		   	       // Only a wider preferred size or any height change triggers pack; e.g. a
		   	       // 400x120 dialog preferring 350x120 keeps its size.
		   	       if (preferredSize.width > size.width ||
		   	       	   preferredSize.height != size.height)
		   	       {
		   	           dialog.pack();
		   	       }
			       
			       dialog.setLocationRelativeTo(Main.gui);
			   }
		       else
		       {
			       dialog.pack();
			       dialog.setLocationRelativeTo(Main.gui);
			       dialog.setVisible(true);
			       dialog.requestFocus();
			   }
		   }
		});
	}

	public Window getParentFrame() { return m_parentFrame; }
	public void setParentFrame(Window parentFrame) { m_parentFrame = parentFrame; }

	// Fields
	
	private static final ProgressReportImpl s_instance = new ProgressReportImpl();

	public static String TITLE = "Progress";

	/**
	 * Maps each registered entry to the list of extra components attached to it.
	 */
	private final Hashtable m_progressHash = new Hashtable();
	/**
	 * Entries that have closed but still show; removeOld takes them off the dialog.
	 */
	private LinkedList m_toBeRemoved = new LinkedList();

	private Window m_parentFrame;
	private JDialog m_dialog;
}
