/*
 * Provides the test-tree node for a switch action, whose last child is its default case. Message
 * cases added at the end are placed just before that last child, while explicit inner positions
 * are kept. Pasting is limited to message cases and default cases, always as children. Delete,
 * copy and moving up or down are always allowed.
 */
package com.talnoro.ghTester.stub.messageswitch;

import com.talnoro.ghTester.gui.ActionTestNode;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeFactory;
import com.talnoro.ghTester.gui.TestNodeResource;

public class SwitchActionTestNode extends ActionTestNode {

    public SwitchActionTestNode(TestNodeResource resource) {
        super(resource, TestNodeFactory.MESSAGE_SWITCH_ACTION);
    }

    @Override
    public void addChild(TestNode node) {
        // Detaching first keeps getChildCount correct when the node is already a child of this
        // switch.
        node.removeFromParent();
        if (node.getType() == TestNodeFactory.MESSAGE_CASE_ACTION){
            // Add before the default case
            this.addChild(node, getChildCount() - 1);
        } else {
            super.addChild(node);
        }
    }
    
    @Override
    public int addChild(TestNode node, int index) {
        node.removeFromParent();
        // Only an append position (index equal to the child count) is moved back by one. For
        // example, with 3 children, index 3 becomes 2, while index 0 or 1 is used as given.
        if (node.getType() == TestNodeFactory.MESSAGE_CASE_ACTION && index == getChildCount()){
            // If the index is the last element then ensure that the new case 
            // goes before the default case
            return super.addChild(node, getChildCount() - 1);
        } else {
            return super.addChild(node, index);
        }
    }
    
    @Override
    public PasteOption canPaste(TestNode testNode) {
        // Only message case and default case nodes are accepted.
        final int type = testNode.getType();
        // Only MESSAGE_CASE_ACTION or DEFAULT_CASE_ACTION nodes can be pasted, and always as children.
        return type == TestNodeFactory.MESSAGE_CASE_ACTION || type == TestNodeFactory.DEFAULT_CASE_ACTION
                ? PasteOption.PASTE_AS_CHILD : PasteOption.PASTE_NOT_SUPPORTED;
    }
    
    @Override
    public boolean canDelete() {
        return true;
    }
    
    @Override
    public TestNode.CopyOption canCopy() {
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
