package com.talnoro.ghTester.gui;

/**
 * Node type ACTION_GROUP. Nodes of type ACTION, ACTION_GROUP or MESSAGE_SWITCH_ACTION paste in as
 * children, which lets a group hold actions and nested groups. Anything else is refused.
 */
public class ActionGroupTestNode extends TestNodeImpl {
	public ActionGroupTestNode(TestNodeResource resource) {
		super(resource, TestNodeFactory.ACTION_GROUP);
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
			return TestNode.PasteOption.PASTE_AS_CHILD;
		} else {
			return TestNode.PasteOption.PASTE_NOT_SUPPORTED;
		}
	}
}
