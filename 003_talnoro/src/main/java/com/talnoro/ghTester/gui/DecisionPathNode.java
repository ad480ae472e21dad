package com.talnoro.ghTester.gui;

public class DecisionPathNode extends TestNodeImpl {

	public DecisionPathNode(TestNodeResource resource) {
		super(resource, 3);
	}

	@Override
	public PasteOption canPaste(TestNode node) {
		 
		// Only node types 0, 2 and 13 can be pasted into a branch, and always as its children.
		if(   node.getType() == 0 
			  || node.getType() == 2 
			  || node.getType() == 13 ) {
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
