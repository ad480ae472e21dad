/*
 * A test tree node for a switch case that can always be copied, deleted and moved up or down, and
 * that always accepts pastes as children.
 */
package com.talnoro.ghTester.stub.messageswitch;

import com.talnoro.ghTester.gui.ActionTestNode;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeResource;

public class CaseActionTestNode extends ActionTestNode {

    public CaseActionTestNode(final TestNodeResource resource) {
        super(resource, 0xC);
    }

    @Override
    public PasteOption canPaste(final TestNode node) {
        return PasteOption.PASTE_AS_CHILD;
    }

    @Override
    public boolean canDelete() {
        return true;
    }

    @Override
	public CopyOption canCopy() {
        return CopyOption.SUPPORTED;
    }

    @Override
    public boolean canMoveDown() {
        return true;
    }

    @Override
    public boolean canMoveUp() {
        return true;
    }
}
