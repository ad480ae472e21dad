package com.talnoro.ghTester.gui;

public class DecisionPathNode extends TestNodeImpl {

	public DecisionPathNode(TestNodeResource resource) {
		super(resource, TestNodeFactory.DECISION_PATH);
	}

	@Override
	public PasteOption canPaste(TestNode node) {
		 
		// Only node types ACTION, ACTION_GROUP and MESSAGE_SWITCH_ACTION can be pasted into a branch, and always as its children.
		if(   node.getType() == TestNodeFactory.ACTION 
			  || node.getType() == TestNodeFactory.ACTION_GROUP 
			  || node.getType() == TestNodeFactory.MESSAGE_SWITCH_ACTION ) {
			return PasteOption.PASTE_AS_CHILD;
		}else{
			return PasteOption.PASTE_NOT_SUPPORTED;
		}
	}


	
	@Override
	public CopyOption canCopy() {
	    // A branch can only be copied together with its parent decision.
	    return CopyOption.ONLY_WITH_PARENT;
	}
}
