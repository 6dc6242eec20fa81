/*
 * A dockable tool that reorients the volume of the selected composite layer by a 180-degree
 * rotation, a mirror or a 90-degree axis swap, and can undo the change or save it. Selecting a
 * layer in the source list calls setCurrentLayer, which undoes any pending change on the previous
 * layer and enables or disables the panel. Each button listener passes axis indices to doRotate,
 * doMirror or doSwap. Each of these builds a new buffer through ReOrientUtils and hands it to
 * updateLayer. m_layer and m_originalVB are the shared state: the first edit on a layer stores its
 * original buffer, later edits keep it, and doRevert or a successful doSaveAs clears it.
 */
package shiva.editworkspace.reorient;

import cookxml.cookswing.CookSwing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import shiva.core.Main;
import shiva.editworkspace.EditWorkSpace;
import shiva.plugins.compositesourcemanager.CompositeSourceList;
import shiva.ui.FramePanel;
import shiva.volume.CompositeLayer;
import shiva.volume.CompositeSource;
import shiva.volume.VolumeBuffer;
import shiva.windowmanager.ShivaDockPanel;
import shiva.windowmanager.ViewWorkSpaceTool;

public class ReOrientGUI extends ViewWorkSpaceTool {

	public final static String XML_RC = "shiva/editworkspace/reorient/reorientgui.xml";
	private static ReOrientGUI s_instance = null;
	/**
	 * Layer the tool acts on. While it is null, every edit, revert and save returns early.
	 */
	private CompositeLayer m_layer;
	/**
	 * Buffer the layer held before the first reorient since the last revert or save; null means
	 * there is nothing to revert.
	 */
	private VolumeBuffer m_originalVB;
	
	private final CompositeSourceList gui_srcList; // The Source Layer List
	/**
	 * Composite whose layer list is searched, recomputed and notified after each change.
	 */
	private final CompositeSource m_src;

	private JButton gui_revertButton;
	private JButton gui_saveAsButton;
	
	
	/**
	 * Creates the single instance lazily. It checks once without the lock and again inside it, so
	 * threads that both pass the first check still construct only one instance.
	 */
	public static ReOrientGUI getInstance() {

		if (s_instance != null)
			return s_instance;

		synchronized (ReOrientGUI.class) {
			if (s_instance != null)
				return s_instance;
			s_instance = new ReOrientGUI();
		}
		return s_instance;
		
	}

	/**
	 * Default constructor. Uses the edit workspace's root composite
	 */
	private ReOrientGUI() {
		// Uses the edit workspace's root composite, so the list shown and the composite edited are
		// the same object.
		this(EditWorkSpace.rootComposite);
	}

	private ReOrientGUI(final CompositeSource src) {
	
		super();

		m_src = src;		
		// The list is assigned before the XML is decoded with this object as the CookSwing
		// context, so it exists when the panel is built.
		gui_srcList = new CompositeSourceList(src);		
		setDockPanel( (ShivaDockPanel) 
				new CookSwing(this).xmlDecode(XML_RC));		
		
	}

	/**
	 * Does nothing, so a hidden tool keeps its layer and any pending edit.
	 */
	protected void visiblityChanged(boolean visible) {		

	}
	
    private ActionListener gui_saveAsAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            doSaveAs();
        }
    };        
    
	private ActionListener gui_revertAction = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	    	doRevert();
	    }
	};	

	public void setCurrentLayer(CompositeLayer layer) {
		
		// doRevert runs while m_layer still points at the previous layer, so a pending change
		// there is undone before the field moves on. With no selection the panel is disabled after
		// reverting; otherwise it is enabled before reverting.
		if (layer == null) {
			doRevert();
			setToolEnabled(false);
		} else {
			setToolEnabled(true);
			doRevert();
		}
		
		m_layer = layer;
		
	}
	
	/**
	 * Axis indices follow ReOrientUtils: 0, 1 and 2 are the fastest, middle and slowest varying
	 * dims of the buffer.
	 */
	public ActionListener rotateXAction = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			doRotate(0);
		}
	};

	public ActionListener rotateYAction = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			doRotate(1);
		}
	};

	public ActionListener rotateZAction = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			doRotate(2);
		}
	};

	public ActionListener mirrorXAction = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			doMirror(0);
		}
	};

	public ActionListener mirrorYAction = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			doMirror(1);
		}
	};

	public ActionListener mirrorZAction = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			doMirror(2);
		}
	};

	/**
	 * Each swap turns the volume 90 degrees in the plane of the two dims. A reversed pair, such as
	 * 1,0 against 0,1, turns the other way because rotate90 reverses the coordinate along its
	 * second argument.
	 */
	public ActionListener swapXYAction = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			doSwap(0,1);
		}
	};

	public ActionListener swapXZAction = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			doSwap(0,2);
		}
	};

	public ActionListener swapYXAction = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			doSwap(1,0);
		}
	};

	public ActionListener swapYZAction = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			doSwap(1,2);
		}
	};
	
	public ActionListener swapZXAction = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			doSwap(2,0);
		}
	};

	public ActionListener swapZYAction = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			doSwap(2,1);
		}
	};

	public ListSelectionListener gui_listAction = new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {

			// Skips intermediate events while the selection is still changing, so the layer
			// switches only once.
			if (e.getValueIsAdjusting())
				return;			

			// Null when nothing is selected, which reverts and disables the tool.
			CompositeLayer layer = 
				(CompositeLayer) gui_srcList.getSelectedValue();

			setCurrentLayer(layer);
						
		}
	};
	
	private void doRotate(int dim) {
		
		System.out.println("rotate " + dim);
		
		CompositeLayer oldLayer = m_layer;

		// Only layers backed by a VolumeBuffer are edited; an empty selection or another source
		// type leaves everything unchanged.
		if (oldLayer == null)
			return;
		
		if (!(oldLayer.getSource() instanceof VolumeBuffer))
			return;
		
		VolumeBuffer oldVB = (VolumeBuffer) oldLayer.getSource();
		// dim names the axis that stays fixed, while the other two are reversed.
		VolumeBuffer newVB = ReOrientUtils.rotate180(oldVB,dim);
		updateLayer(oldLayer, newVB);
		
		System.out.println("done");
		
	}

	private void doMirror(int dim) {
		
		System.out.println("mirror " + dim);
		
		CompositeLayer oldLayer = m_layer;

		if (oldLayer == null)
			return;
		
		if (!(oldLayer.getSource() instanceof VolumeBuffer))
			return;

		VolumeBuffer oldVB = (VolumeBuffer) oldLayer.getSource();
		VolumeBuffer newVB = ReOrientUtils.mirror(oldVB,dim);
		updateLayer(oldLayer, newVB);

		System.out.println("done");

	}

	private void doSwap(int dim1, int dim2) {
		
		System.out.println("swap " + dim1 + ", " + dim2);
		
		CompositeLayer oldLayer = m_layer;

		if (oldLayer == null)
			return;

		if (!(oldLayer.getSource() instanceof VolumeBuffer))
			return;

		VolumeBuffer oldVB = (VolumeBuffer) oldLayer.getSource();
		VolumeBuffer newVB = ReOrientUtils.rotate90(oldVB,dim1,dim2);
		updateLayer(oldLayer, newVB);
		
		System.out.println("done");

	}
	
	private void updateLayer(CompositeLayer srcLayer, VolumeBuffer newBuffer) {

		final CompositeSource compSrc = m_src;
		
		int index = compSrc.indexOf(srcLayer);
		// A layer that is no longer in the composite is left untouched.
		if(index < 0) {
			return;
		}
				
		// Only the first edit records the original. After two rotations, revert still returns the
		// buffer from before the first one, and the name is built from that original each time, so
		// suffixes do not pile up.
		if (m_originalVB == null)
			m_originalVB = (VolumeBuffer) srcLayer.getSource();
			
		newBuffer.setName(m_originalVB.getName() + " - reorient");
		newBuffer.setDescription("ro-oriented volume");
		newBuffer.setDirty(true);
		// The layer gets the new buffer before the composite recomputes its info and announces the
		// change, so listeners see the reoriented data.
		srcLayer.setSource(newBuffer);
	
		compSrc.computeInfo();
		compSrc.layerChangeFinished();			

		gui_revertButton.setEnabled(true);

	}
	
	/*
	 * Enable or disable ReOrient GUI
	 */
	private void setToolEnabled(boolean enabled) {
		
		ShivaDockPanel dockPanel = getDockPanel();
		setEnabled(dockPanel.getContentPane(), enabled);
		
	}
	
	/**
	 * Only components whose class is exactly JPanel, and FramePanels, have their children walked.
	 * Any other component, including other JPanel subclasses, only has its own flag set.
	 */
	private void setEnabled(Component comp, boolean enabled) {
		
		if (JPanel.class == comp.getClass())
			setEnabled((JPanel)comp, enabled);
		else if (comp instanceof FramePanel)
			setEnabled((FramePanel)comp, enabled);
		else
			comp.setEnabled(enabled);
		
	}
	
	private void setEnabled(JPanel panel, boolean enabled) {
		
		panel.setEnabled(enabled);
		Component[] comps = panel.getComponents();
		for (int i=0;i<comps.length;i++) {
			setEnabled(comps[i], enabled);
		}
		
	}
	
	private void setEnabled(FramePanel panel, boolean enabled) {
		
		panel.setEnabled(enabled);
		setEnabled(panel.getContent(), enabled);
		
	}
	

	/**
	 * Undoes changes to the current volume buffer
	 */
	private void doRevert() {

		// The button is disabled first, even when the early return follows.
		gui_revertButton.setEnabled(false);
		
		if( (m_layer == null) || (m_originalVB == null) )
			return;

		final CompositeSource compSrc = m_src;
		
		m_layer.setSource(m_originalVB);
		
		compSrc.computeInfo();
		compSrc.layerChangeFinished();			
		
		// Clearing the original makes the next edit record the buffer now in place as its new
		// starting point.
		m_originalVB = null;
		
	}
	

	private void doSaveAs() {
		
		if (m_layer == null)
			return;
		
		if (!(m_layer.getSource() instanceof VolumeBuffer))
			return;
		
		boolean saved = Main.docManager.saveAs((VolumeBuffer) m_layer.getSource());
		
		// After a successful save, the saved buffer becomes the baseline, so the stored original
		// is dropped and revert is turned off. If the save fails, both stay as they were.
		if (saved) {
			
			m_originalVB = null;
			gui_revertButton.setEnabled(false);
			
		}
		
	}

}
