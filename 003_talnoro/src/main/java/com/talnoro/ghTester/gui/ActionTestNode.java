package com.talnoro.ghTester.gui;

/**
 * Default node type ACTION. Nodes of type ACTION, ACTION_GROUP or MESSAGE_SWITCH_ACTION paste in
 * beside it as siblings, never as children. Other types are refused.
 */
public class ActionTestNode extends TestNodeImpl {
	public ActionTestNode(TestNodeResource resource) {
		this(resource, TestNodeFactory.ACTION);
	}
	
	public ActionTestNode(TestNodeResource resource, int type) {
		super(resource, type);
	}

	@Override
	public CopyOption canCopy() {
		return CopyOption.SUPPORTED;
	}
	
	@Override
	public boolean canDelete() {
		return true;
	}

	@Override
	public boolean canMoveDown() {
		return true;
	}

	@Override
	public boolean canMoveUp() {
		return true;
	}

	@Override
	public PasteOption canPaste(TestNode node) {
		if (node.getType() == TestNodeFactory.ACTION || node.getType() == TestNodeFactory.ACTION_GROUP || node.getType() == TestNodeFactory.MESSAGE_SWITCH_ACTION) {
			return TestNode.PasteOption.PASTE_AS_SIBLING;
		} else {
			return TestNode.PasteOption.PASTE_NOT_SUPPORTED;
		}
	}
}
