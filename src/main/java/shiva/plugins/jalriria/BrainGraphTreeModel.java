/*
 * Builds a Swing tree model whose root holds the string "BrainGraph" and whose other nodes each
 * hold one BrainLabel from a BrainGraphDoc. m_label2TreeMap maps each label to its node and is
 * filled during the initial build. After that, four document property events keep the tree
 * current: labelChanged, labelAdded, labelRemoved and parentChanged. Every insertion goes through
 * add, which keeps siblings ordered by ascending label id.
 */
package shiva.plugins.jalriria;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import shiva.braingraph.BrainGraphDoc;
import shiva.braingraph.BrainLabel;

public
class BrainGraphTreeModel
	extends DefaultTreeModel 
{
	private final BrainGraphDoc
		m_doc;
	private final DefaultMutableTreeNode
		m_root;
	private final EventListenerList
		m_listenerList = new EventListenerList();
	/**
	 * Keys are BrainLabels and values are their DefaultMutableTreeNodes. Each listener below looks
	 * up nodes here rather than searching the tree.
	 */
	private HashMap
		m_label2TreeMap;
	/**
	 * The event's new value is the changed label. The listener fires a nodes-changed event for
	 * that label's node at its index under its parent.
	 */
	private PropertyChangeListener
		m_nodeChangeListener = new PropertyChangeListener(){
			public void
			propertyChange(PropertyChangeEvent e) {
				BrainLabel node = (BrainLabel)e.getNewValue();
				if(node == null)
					return;
				DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)m_label2TreeMap.get(node);
				TreeNode parentTreeNode = treeNode.getParent();
				TreeNode[] path = getPathToRoot(parentTreeNode);
				int index = parentTreeNode.getIndex(treeNode);
				fireTreeNodesChanged(parentTreeNode, path, new int[]{index},
										new Object[]{treeNode});
			}
		};
	/**
	 * Expects the label in the old value and a two-element array {old parent, new parent} in the
	 * new value, where null stands for the top level. Both remove and add get a null model here,
	 * so the move fires no tree model events of its own.
	 */
	private PropertyChangeListener
		m_nodeParentChangeListener = new PropertyChangeListener() {
			public void
			propertyChange(PropertyChangeEvent e) {
				BrainLabel label = (BrainLabel)e.getOldValue();
				if(label == null)
					return;

				DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)
											m_label2TreeMap.get(label);
				if(treeNode == null)
					return;
	
				System.out.println("parent change...");

				BrainLabel oldParentLabel = ((BrainLabel[])e.getNewValue())[0];
				BrainLabel newParentLabel = ((BrainLabel[])e.getNewValue())[1];

				DefaultMutableTreeNode oldParentTreeNode = oldParentLabel == null ?
						m_root : (DefaultMutableTreeNode)m_label2TreeMap.get(oldParentLabel);
				DefaultMutableTreeNode newParentTreeNode = newParentLabel == null ? 
						m_root : (DefaultMutableTreeNode)m_label2TreeMap.get(newParentLabel);

				remove(null, oldParentTreeNode, treeNode);
				add(null, newParentTreeNode, treeNode);
			}
		};
	/**
	 * A label that is already mapped is ignored. A new label is always placed under the root, in
	 * id order, whatever parent it has.
	 */
	private PropertyChangeListener
		m_nodeAddListener = new PropertyChangeListener(){
			public void
			propertyChange(PropertyChangeEvent e) {
				BrainLabel label = (BrainLabel)e.getNewValue();
				if(label == null)
					return;

				if(m_label2TreeMap.get(label)!= null)
					return;

				DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode();
				treeNode.setUserObject(label);
				m_label2TreeMap.put(label, treeNode);
				add(BrainGraphTreeModel.this, m_root, treeNode);
			}
		};
	/**
	 * Expects an Object array whose first element is the removed label. Its children are
	 * re-attached under the root in id order, and then its own node is detached with events fired.
	 */
	private PropertyChangeListener
		m_nodeRemoveListener = new PropertyChangeListener(){
			public void
			propertyChange(PropertyChangeEvent prop) {
				Object[] propValue = (Object[])prop.getNewValue();
				if(propValue == null || propValue.length < 1)
					return;
				BrainLabel node = (BrainLabel)propValue[0];
				if(node == null) // no label removed
					return;
				DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)m_label2TreeMap.get(node);
				if(treeNode == null)
					return;
			
				DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)treeNode.getParent();

				int size = treeNode.getChildCount();
				// The children are copied first because each remove shifts the indexes of the
				// children that follow it.
				DefaultMutableTreeNode[] children = new DefaultMutableTreeNode[size];
				for(int i = 0;i < size;i++)
					children[i] = (DefaultMutableTreeNode)treeNode.getChildAt(i); 

				DefaultMutableTreeNode root = m_root;
				for(int i = 0;i < size;i++) {
					DefaultMutableTreeNode childNode = children[i];
					remove(BrainGraphTreeModel.this, treeNode, childNode);
					add(BrainGraphTreeModel.this, root, childNode);
				}

				remove(BrainGraphTreeModel.this, parentNode, treeNode);
			}
		};

	/**
	 * The tree is built before any listener is registered, so the initial build produces no
	 * events.
	 */
	public
	BrainGraphTreeModel(BrainGraphDoc doc) {
		super(new DefaultMutableTreeNode());
		m_root = (DefaultMutableTreeNode)getRoot();
		m_root.setUserObject("BrainGraph");

		m_doc = doc;

		m_label2TreeMap = new HashMap();
		buildTreeNode(doc, m_root, m_label2TreeMap);
		doc.addPropertyChangeListener("labelChanged",
								m_nodeChangeListener);
		doc.addPropertyChangeListener("labelAdded",
								m_nodeAddListener);
		doc.addPropertyChangeListener("labelRemoved",
								m_nodeRemoveListener);
		doc.addPropertyChangeListener("parentChanged",
								m_nodeParentChangeListener);
	}

	private void
	buildTreeNode(BrainGraphDoc doc, DefaultMutableTreeNode root, HashMap label2TreeMap) {
		buildTreeNode(root, doc.getRoots(), label2TreeMap);
	}

	private void
	buildTreeNode(DefaultMutableTreeNode parent, Collection children, HashMap label2TreeMap) {
		Iterator iter = children.iterator();
		while(iter.hasNext()) {
			DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode();
			BrainLabel label = (BrainLabel)iter.next();
			treeNode.setUserObject(label);
			// no events are fired while the tree is being built
			add(null, parent, treeNode);
			label2TreeMap.put(label, treeNode);
			buildTreeNode(treeNode, label.getChildren(), label2TreeMap);
		}
	}

	public DefaultMutableTreeNode
    getBrainGraphTreeNode(BrainLabel node) {
		return (DefaultMutableTreeNode)m_label2TreeMap.get(node);
	}

	/**
	 * The index is read before removal, because once the child is detached the parent can no
	 * longer report where it was. A null model changes the nodes silently.
	 */
	private static void
	remove(BrainGraphTreeModel model,
			DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {
		int index = parent.getIndex(child);
		parent.remove(child);
		if(model != null) {
			TreeNode[] path = model.getPathToRoot(parent);
			model.fireTreeNodesRemoved(parent, path, new int[]{index},
											new Object[]{child});
		}
	}

	/**
	 * Inserts before the first child whose id is greater than the child's own id. For children
	 * with ids 2, 5, 9 and a new id of 5, the index is 2: after the existing 5 and before 9. Every
	 * child of the parent must hold a BrainLabel as its user object.
	 */
	private static void
	add(BrainGraphTreeModel model,
		DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {
		int childCount = parent.getChildCount();
		BrainLabel label = (BrainLabel)child.getUserObject();
		int id = label.getId();
		int index = 0;

		for(;index < childCount;index++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)
											parent.getChildAt(index);
			BrainLabel l = (BrainLabel)node.getUserObject();
			if(l.getId() > id)
				break;
		}

		parent.insert(child, index);
		if(model != null) {
			TreeNode[] path = model.getPathToRoot(parent);
			model.fireTreeNodesInserted(parent, path,
						new int[]{index}, new Object[]{child});
		}
	}
}
