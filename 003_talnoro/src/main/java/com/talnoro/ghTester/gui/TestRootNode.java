/*
 * Root node of a test tree, built with the TEST_ROOT node type; it refuses every paste, stays
 * editable, and compiles only by appending its children's actions under the given parent.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;

public class TestRootNode extends TestNodeImpl {

	public TestRootNode(TestNodeResource resource) {
		super(resource, TestNodeFactory.TEST_ROOT);
	}
	
	@Override
	public TestNode.PasteOption canPaste(TestNode node) {
		return TestNode.PasteOption.PASTE_NOT_SUPPORTED;
	}

    @Override
    public boolean appendActions(Node<Action> parent, CompileContext cxt) {
        return appendChildrenActions(parent, cxt);
    }

    @Override
    public boolean canEdit() {
        return true;
    }

}
