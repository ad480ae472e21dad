/*
 * Root tree node for a default case, tagged as DEFAULT_CASE_ACTION, that accepts any pasted node
 * as a child whatever its kind.
 */
package com.talnoro.ghTester.stub.messageswitch;

import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeFactory;
import com.talnoro.ghTester.gui.TestNodeImpl;
import com.talnoro.ghTester.gui.TestNodeResource;

public class DefaultCaseTestNode extends TestNodeImpl {

    public DefaultCaseTestNode(TestNodeResource resource) {
        super(resource, TestNodeFactory.DEFAULT_CASE_ACTION);
    }

    @Override
    public TestNode.PasteOption canPaste(TestNode other) {
        return TestNode.PasteOption.PASTE_AS_CHILD;
    }
}
