package com.talnoro.ghTester.gui;

/**
 * Tree node for a pass path, type code 11; the counterpart of {@link FailurePathTestNode}.
 */
public class PassPathTestNode extends TestNodeImpl {

	public PassPathTestNode(TestNodeResource r) {
		super(r, TestNodeFactory.PASS_PATH_NODE);
	}

	@Override
	public TestNode.CopyOption canCopy() {
		// Only copied together with its parent; it can be deleted but never moved.
		return TestNode.CopyOption.ONLY_WITH_PARENT;
	}

	@Override
	public boolean canDelete() {
		return true;
	}

	@Override
	public boolean canMoveDown() {
		return false;
	}

	@Override
	public boolean canMoveUp() {
		return false;
	}

	@Override
	public TestNode.PasteOption canPaste(TestNode toDrop) {
		// Only steps (ACTION) and groups (ACTION_GROUP) go into a pass path, as children.
		if (toDrop.getType() != TestNodeFactory.ACTION && toDrop.getType() != TestNodeFactory.ACTION_GROUP) {
			return TestNode.PasteOption.PASTE_NOT_SUPPORTED;
		}
		return TestNode.PasteOption.PASTE_AS_CHILD;
	}
}
