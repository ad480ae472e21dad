/*
 * Root node type for action trees, ACTION_TREE unless another type is passed. It accepts pasted
 * action, action-group and message-switch nodes as children and cannot be edited.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;

/**
 * Node type ACTION_TREE. Nodes of type ACTION, ACTION_GROUP or MESSAGE_SWITCH_ACTION paste in as
 * children.
 */
public class ActionTreeNode extends TestNodeImpl {
	public ActionTreeNode(TestNodeResource resource) {
		this(resource, TestNodeFactory.ACTION_TREE);
	}
	
	public ActionTreeNode(TestNodeResource resource, int type) {
		super(resource, type);
	}

	@Override
	public PasteOption canPaste(TestNode node) {
		if (node.getType() == TestNodeFactory.ACTION || node.getType() == TestNodeFactory.ACTION_GROUP || node.getType() == TestNodeFactory.MESSAGE_SWITCH_ACTION) {
			return TestNode.PasteOption.PASTE_AS_CHILD;
		} else {
			return TestNode.PasteOption.PASTE_NOT_SUPPORTED;
		}
	}
	
	/**
	 * Compiles by delegating to the inherited appendChildrenActions with the same parent and
	 * context.
	 */
	@Override
	public boolean appendActions(Node<Action> parent, CompileContext cxt) {
		return appendChildrenActions(parent, cxt);
	}
	
	@Override
	public boolean canEdit() {
		return false;
	}
}
