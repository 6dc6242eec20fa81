/*
 * Shows a BrainGraphDoc as a JTree over BrainGraphTreeModel. Labels can be dragged onto another
 * node to re-parent them, and the tree scrolls automatically near its visible edges. A drop calls
 * doc.setParent. The model's parentChanged listener then moves the node, and the drop handler
 * expands the new parent and refreshes the UI. Drags from the table view carry a bare BrainLabel,
 * while drags from this tree carry the tree node itself. The drop handler accepts both.
 */
package shiva.plugins.jalriria;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import shiva.braingraph.BrainGraphDoc;
import shiva.braingraph.BrainLabel;

public
class BrainGraphTreeView
	extends JTree
	implements Autoscroll
{
	/**
	 * A JVM-local flavor, so the transferred object is handed over as a Java object reference
	 * within this JVM. The table view uses the same flavor array so that its rows can be dropped
	 * here.
	 */
	public static final DataFlavor
		BRAIN_GRAPH_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType,
							"BrainGraphNode");
	public static final int
		AUTOSCROLL_MARGIN = 12;

	public static final DataFlavor[]
		BRAIN_GRAPH_FLAVORS = {BRAIN_GRAPH_FLAVOR};

	private BrainGraphDoc m_doc;

	public BrainGraphTreeView(BrainGraphDoc doc) {
		super(new BrainGraphTreeModel(doc));
		m_doc = doc;
		setDragEnabled(true);
		setTransferHandler(null);
		setEditable(false);

		DragSource dragSource = new DragSource();
		dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, dragGestureAction);
		m_dragSource = dragSource;
		new DropTarget(this, dropTargetAction);

		setRootVisible(true);
	}

	/**
	 * Each inset is the distance from the tree's edge to the visible area of its parent, plus the
	 * margin. For example, a tree scrolled to y = -100 inside a viewport at y = 0 gets a top inset
	 * of 0 - (-100) + 12 = 112.
	 */
	public Insets
	getAutoscrollInsets() {
		Rectangle raOuter = getBounds();
		Rectangle raInner = getParent().getBounds();

		return new Insets(raInner.y - raOuter.y + AUTOSCROLL_MARGIN,
						  raInner.x - raOuter.x + AUTOSCROLL_MARGIN,
						  raOuter.height - raInner.height -raInner.y + raOuter.y + AUTOSCROLL_MARGIN,
						  raOuter.width - raInner.width - raInner.x + raOuter.x + AUTOSCROLL_MARGIN);
	}

	public void
	autoscroll(Point pt) {
		int nRow = getRowForLocation(pt.x, pt.y);
		if(nRow < 0)
			return;

		Rectangle raOuter = getBounds();
		// pt.y + raOuter.y is the pointer's height within the visible area. Within the margin of
		// the top edge the view scrolls to the row above, and otherwise to the row below. Both are
		// clamped to the first and last rows.
		nRow = (pt.y + raOuter.y <= AUTOSCROLL_MARGIN) ? 
			(nRow <= 0 ? 0 : nRow - 1) :
			((nRow < getRowCount() - 1) ? nRow + 1 : nRow);

		scrollRowToVisible(nRow);
	}

	public DragGestureListener
	dragGestureAction = new DragGestureListener() {
		public void
		dragGestureRecognized(DragGestureEvent e) {
			// Transfers the selected DefaultMutableTreeNode itself rather than its label. The drop
			// handler unwraps the user object.
			TreePath path = getSelectionPath();
			if(path == null)
				return;
			TreeNode node = (TreeNode)path.getLastPathComponent();
			if(node == null)
				return;
			Cursor cursor = DragSource.DefaultMoveDrop;

			try {
				m_dragSource.startDrag(e, cursor,
							new TransferableWrapper(node, BRAIN_GRAPH_FLAVORS),
							dragSourceAction);
			}
			catch(Exception ex) {}
		}
	};
	public DragSourceListener
	dragSourceAction = new DragSourceAdapter() {
			// nothing to do
	};
	public DropTargetListener
	dropTargetAction = new DropTargetAdapter() {
			public void
			drop(DropTargetDropEvent e) {
				// Only move drops are handled. The target is the node of the row closest to the
				// drop point, so a drop below the last row lands on that row.
				if(e.getDropAction() != DnDConstants.ACTION_MOVE)
					return;
				try {
					Point pt = e.getLocation();
					TreePath path = getClosestPathForLocation(pt.x, pt.y);
					if(path == null)
						return;
					DefaultMutableTreeNode newParentTreeNode = (DefaultMutableTreeNode)
						path.getLastPathComponent();
					if(newParentTreeNode == null)
						return;
					BrainLabel label = null;
					Object obj = e.getTransferable().getTransferData(BRAIN_GRAPH_FLAVOR);
					if(obj instanceof DefaultMutableTreeNode)
						label = (BrainLabel)((DefaultMutableTreeNode)obj).getUserObject();
					else if(obj instanceof BrainLabel)
						label = (BrainLabel)obj;

					if(label == null)
						return;

					System.out.println("set parent change...");
					BrainLabel newParentLabel = null;
					// the root holds the string "BrainGraph" instead of a BrainLabel
					if("BrainGraph".equals(newParentTreeNode.getUserObject())) {
						// -1 is passed as the parent id for the root, both here and when the node
						// holds no label.
						m_doc.setParent(label.getId(), -1);
					}
					else {
						newParentLabel = (BrainLabel)newParentTreeNode.getUserObject();
						m_doc.setParent(label.getId(), newParentLabel == null ?
							-1 : newParentLabel.getId());
					}

					System.out.println("update ui...");
					// The document's parentChanged event has already moved the node by this point,
					// so expanding the new parent reveals the dropped label.
					TreeNode[] pathNodes = ((BrainGraphTreeModel)getModel()).getPathToRoot(newParentTreeNode);
					expandPath(new TreePath(pathNodes));
					updateUI();
				}
				catch(Exception ex) {}
				
				e.dropComplete(true);
			}
	};

	private DragSource
		m_dragSource;
}
