package com.talnoro.ghTester.stub.messageswitch;

import com.talnoro.ghTester.gui.ActionTestNode;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeResource;

public class SwitchActionTestNode extends ActionTestNode {

    public SwitchActionTestNode(TestNodeResource resource) {
        super(resource, 13);
    }

    @Override
    public void addChild(TestNode node) {
        // The node is detached first so that, if it is already a child here, getChildCount() no
        // longer counts it when the insert index is worked out.
        node.removeFromParent();
        if (node.getType() == 12){
            // Add before the default case
            this.addChild(node, getChildCount() - 1);
        } else {
            super.addChild(node);
        }
    }
    
    @Override
    public int addChild(TestNode node, int index) {
        node.removeFromParent();
        // Only an append at the very end is moved before the last child. Earlier indices are
        // honoured as given.
        if (node.getType() == 12 && index == getChildCount()){
            // If the index is the last element then ensure that the new case 
            // goes before the default case
            return super.addChild(node, getChildCount() - 1);
        } else {
            return super.addChild(node, index);
        }
    }
    
    @Override
    public PasteOption canPaste(TestNode testNode) {
        final int type = testNode.getType();
        // Only nodes of type 12 or 14 can be pasted, and always as children.
        return type == 12 || type == 14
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
