package com.talnoro.ghTester.gui;

/**
 * Default node type 0. Nodes of type 0, 2 or 13 paste in beside it as siblings, never as children.
 * Other types are refused.
 */
public class ActionTestNode extends TestNodeImpl {
	public ActionTestNode(TestNodeResource resource) {
		this(resource, 0);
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
		if (node.getType() == 0 || node.getType() == 2 || node.getType() == 13) {
			return TestNode.PasteOption.PASTE_AS_SIBLING;
		} else {
			return TestNode.PasteOption.PASTE_NOT_SUPPORTED;
		}
	}
}
