package com.talnoro.ghTester.gui;

/**
 * Node type 2. Nodes of type 0, 2 or 13 paste in as children, which lets a group hold actions and
 * nested groups. Anything else is refused.
 */
public class ActionGroupTestNode extends TestNodeImpl {
	public ActionGroupTestNode(TestNodeResource resource) {
		super(resource, 2);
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
		if (node.getType() == 0 || node.getType() == 2 || node.getType() == 13) {
			return TestNode.PasteOption.PASTE_AS_CHILD;
		} else {
			return TestNode.PasteOption.PASTE_NOT_SUPPORTED;
		}
	}
}
