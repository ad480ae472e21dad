package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;

/**
 * Node type 4. Nodes of type 0, 2 or 13 paste in as children.
 */
public class ActionTreeNode extends TestNodeImpl {
	public ActionTreeNode(TestNodeResource resource) {
		this(resource, 4);
	}
	
	public ActionTreeNode(TestNodeResource resource, int type) {
		super(resource, type);
	}

	@Override
	public PasteOption canPaste(TestNode node) {
		if (node.getType() == 0 || node.getType() == 2 || node.getType() == 13) {
			return TestNode.PasteOption.PASTE_AS_CHILD;
		} else {
			return TestNode.PasteOption.PASTE_NOT_SUPPORTED;
		}
	}
	
	@Override
	public boolean appendActions(Node<Action> parent, CompileContext cxt) {
		return appendChildrenActions(parent, cxt);
	}
	
	@Override
	public boolean canEdit() {
		return false;
	}
}
