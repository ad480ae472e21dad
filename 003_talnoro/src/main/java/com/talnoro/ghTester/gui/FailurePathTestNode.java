/*
 * Tree node for a failure path. It can be deleted but not moved, is copied only together with its
 * parent, and accepts only action and action-group nodes, always as children.
 */
package com.talnoro.ghTester.gui;

public class FailurePathTestNode extends TestNodeImpl {

    public FailurePathTestNode( TestNodeResource r) {
        super(r, TestNodeFactory.FAILURE_PATH_NODE);
    }

    @Override
	public TestNode.CopyOption canCopy() {
    	// Copying this node on its own is refused; it is copied only with its parent.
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
        // only node types ACTION and ACTION_GROUP may be pasted in as children
        if(toDrop.getType() != TestNodeFactory.ACTION && toDrop.getType() != TestNodeFactory.ACTION_GROUP) {
            return TestNode.PasteOption.PASTE_NOT_SUPPORTED;
        }
        else {
            return TestNode.PasteOption.PASTE_AS_CHILD;
        }
    }

}
