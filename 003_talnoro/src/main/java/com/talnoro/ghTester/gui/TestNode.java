/*
 * A node in a tree of test actions: it can walk to parent, children and siblings, edit its child
 * list, carry a TestNodeResource, and tell the UI whether it may be deleted, cut, copied, pasted
 * onto, moved or edited. CopyOption decides for each node whether cut or copy is allowed, given
 * the whole selection.
 */
package com.talnoro.ghTester.gui;

import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

public interface TestNode extends ActionNodeProvider {

	public Enumeration<TestNode> getChildren();
	public TestNode getChild(int index);
	public int getIndex(TestNode node);
	public int getChildCount();
	public TestNode getParent();
	public TestNode getNextSibling();
	public TestNode getPreviousSibling();
	public TestNodeResource getResource();
	public void setResource(TestNodeResource resource);
	public int getType();
	public void addChild(TestNode child);
	public int addChild(TestNode child, int index);
	public void addAllChildren(Collection<TestNode> children, int index);
	public TestNode removeChild(int index);
	public List<TestNode> removeAllChildren();
	public void remove(TestNode child);
	public void removeFromParent();
	public void setParent(TestNode parent);
	public List<TestNode> getChildArray();
	public boolean	canDelete();
	public CopyOption  canCut();

	public enum CopyOption {
		NOT_SUPPORTED {
			@Override
			public boolean accepts(TestNode node, Collection<TestNode> selectedNodes) { return false; }},

		SUPPORTED {
			@Override
			public boolean accepts(TestNode node, Collection<TestNode> selectedNodes) { return true; }},

		/**
		 * Accepts only when the node's parent is selected too; e.g. a node selected alone is
		 * refused, while the node plus its parent is accepted.
		 */
		ONLY_WITH_PARENT {
			@Override
			public boolean accepts(TestNode node, Collection<TestNode> selectedNodes) { return selectedNodes.contains(node.getParent());
			}};

		public abstract boolean accepts(TestNode node, Collection<TestNode> selectedNodes);
	}

	public CopyOption  canCopy();
	public boolean	canMoveUp();
	public boolean 	canMoveDown();
	/**
	 * Tells whether a node offered for pasting may be pasted at all and, if so, whether it goes in
	 * as a child or as a sibling.
	 */
	public enum PasteOption { PASTE_NOT_SUPPORTED, PASTE_AS_CHILD, PASTE_AS_SIBLING }
	public PasteOption canPaste(TestNode node);
	public boolean canEdit();
}
