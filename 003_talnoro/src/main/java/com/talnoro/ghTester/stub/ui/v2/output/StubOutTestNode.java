/*
 * An action test node whose canCut and canCopy both report NOT_SUPPORTED; everything else comes
 * from ActionTestNode.
 */
package com.talnoro.ghTester.stub.ui.v2.output;

import com.talnoro.ghTester.gui.ActionTestNode;
import com.talnoro.ghTester.gui.TestNodeResource;

public final class StubOutTestNode extends ActionTestNode {

    public StubOutTestNode(final TestNodeResource resource) {
        super(resource);
    }

    @Override
    public CopyOption canCut() {
        return CopyOption.NOT_SUPPORTED;
    }

    @Override
    public CopyOption canCopy() {
        return CopyOption.NOT_SUPPORTED;
    }

}
