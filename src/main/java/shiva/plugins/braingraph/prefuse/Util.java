/*
 * Mirrors a BrainGraphDoc as a prefuse Tree and keeps that tree in step with later edits to the
 * document. toTree builds the tree once, with four columns per node: tag, description, color and
 * the BrainLabel itself. Every later update finds its node by scanning the brainlabel column for
 * the same label object. It then rewrites the node's cells or its edges. Labels carrying the hide
 * property never get a node, so updates aimed at them find nothing and return.
 */
package shiva.plugins.braingraph.prefuse;

import java.awt.Color;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import prefuse.data.Edge;
import prefuse.data.Node;
import prefuse.data.Tree;

import shiva.braingraph.BrainGraphDoc;
import shiva.braingraph.BrainLabel;
import shiva.plugins.braingraph.Constants;

public
class Util {
	public static final String BRAINLABEL = "brainlabel";
	public static final String TAG = "tag";
	public static final String DESCRIPTION = "description";
	public static final String COLOR = "color";

	/**
	 * The root gets a white color and a fixed tag but no BrainLabel, so its brainlabel cell stays
	 * null. A null doc yields a tree holding only that root.
	 */
	public static Tree toTree(BrainGraphDoc doc) {
		Tree tree = new Tree();
		tree.addColumn(TAG, String.class);
		tree.addColumn(DESCRIPTION, String.class);
		tree.addColumn(COLOR, Color.class);
		tree.addColumn(BRAINLABEL, BrainLabel.class);
		Node root = tree.addRoot();
		root.set(COLOR, Color.white);
		root.set(TAG, "BrainGraph");

		if(doc != null)
			addChildren(tree, root, doc.getRoots());

		return tree;
	}

	private static void updateBrainLabel(Node node, BrainLabel label) {
		node.setString(TAG, label.getTag());
		node.setString(DESCRIPTION, label.getDescription());
		node.set(COLOR, label.getColor());
		node.set(BRAINLABEL, label);
	}

	/**
	 * Walks depth first, so each label's whole subtree is added before its next sibling. A label
	 * with PROP_HIDE_LABEL set is skipped together with all of its descendants, because the
	 * recursive call comes after the continue.
	 */
	private static void addChildren(Tree tree, Node node, Collection labels) {
		Iterator iter = labels.iterator();
		while(iter.hasNext()) {
			BrainLabel label = (BrainLabel)iter.next();
			if(label.getProperty(Constants.PROP_HIDE_LABEL) != null)
				continue;
			Node child = tree.addChild(node);
			updateBrainLabel(child, label);

			addChildren(tree, child, label.getChildren());
		}
	}

	/**
	 * Compares with ==, so only the very same BrainLabel instance matches, not an equal copy. Each
	 * lookup scans every node, which makes each update linear in the tree size.
	 */
	private static Node findTreeNode(Tree tree, BrainLabel label) {
		Iterator iter = tree.nodes();
		while(iter.hasNext()) {
			Node t = (Node)iter.next();
			if(t.get(BRAINLABEL) == label)
				return t;
		}
		return null;
	}

	public static void updateBrainLabel(Tree tree, BrainLabel label) {
		if(tree == null || label == null)
			return;
		Node node = findTreeNode(tree, label);
		if(node == null)
			return;
		updateBrainLabel(node, label);
	}

	/**
	 * Moves the label's node so that its tree parent matches label.getParent(), where a null
	 * parent means the tree root.
	 */
	public static void updateParentForBrainLabel(Tree tree, BrainLabel label) {
		if(tree == null || label == null)
			return;

		Node labelT = findTreeNode(tree, label);
		if(labelT == null)
			return;

		BrainLabel parentLabel = label.getParent();
		
		Edge parentEdge = tree.getParentEdge(labelT);
		if(parentEdge == null && parentLabel == null)
			return;

		if(parentEdge != null) {
			Node parentLabelT = parentEdge.getSourceNode();
			// A top-level label already under the root returns here: the root's brainlabel cell is
			// null and parentLabel is null, so null == null holds.
			if(parentLabelT.get(BRAINLABEL) == parentLabel)
				return;
			System.out.println("remove old edge");
			tree.removeEdge(parentEdge);
		}

		if(parentLabel != null) {
			Node parentLabelT = findTreeNode(tree, parentLabel);
			// The old parent edge was already removed above, so when the new parent has no node
			// the label's node stays without a parent edge.
			if(parentLabelT == null)
				return;
			System.out.println("add new edge");
			tree.addEdge(parentLabelT, labelT);
		} else {
			// a label moved to top level hangs under the root again
			tree.addChildEdge(tree.getRoot(), labelT);
		}
		System.out.println("done");
	}

	/**
	 * Always hangs the new node directly under the root, whatever parent the label has, and adds
	 * none of its children.
	 */
	public static void addBrainLabel(Tree tree, BrainLabel label) {
		Node child = tree.addChild(tree.getRoot());
		updateBrainLabel(child, label);
	}

	public static void removeBrainLabel(Tree tree, BrainLabel label) {
		if(tree == null || label == null)
			return;

		Node labelT = findTreeNode(tree, label);
		if(labelT == null)
			return;

		Node root = tree.getRoot();
		// The children are copied first because removing edges while iterating labelT.children()
		// would change the sequence being walked.
		Vector childrenT = new Vector(labelT.getChildCount());
		Iterator iter = labelT.children();
		while(iter.hasNext()) {
			childrenT.add(iter.next());
		}
		
		iter = childrenT.iterator();
		while(iter.hasNext()) {
			Node childT = (Node)iter.next();
			Edge edge = tree.getEdge(labelT, childT);
			tree.removeEdge(edge);
			tree.addChildEdge(root, childT);
		}

		// Only the edges are removed: the label's node is detached, its former children now hang
		// under the root, and the node itself stays in the tree.
		Edge parentEdge = tree.getParentEdge(labelT);
		if(parentEdge != null)
			tree.removeEdge(parentEdge);
	}
}
