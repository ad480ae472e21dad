package com.talnoro.ghTester.gui;

/**
 * Tree node for a decision action. Its two branch children are fixed.
 */
public class DecisionTestNode extends ActionTestNode {

	/**
	 * <p>Create a new instance of DecisionTestNode.</p>
	 *
	 * @param resource
	 */
	public DecisionTestNode(TestNodeResource resource) {
		super(resource);
	}

	/**
	 * Determines whether the node would accept the paste event given
	 * 
	 * @param pastingNode
	 *            the node to be pasted.
	 * @return the paste option for the given node.
	 */
	public PasteOption canPaste(final TestNode pastingNode) {
		// Only node types ACTION and ACTION_GROUP are accepted, and they are pasted beside the decision, not
		// inside it.
		if (pastingNode.getType() == TestNodeFactory.ACTION || pastingNode.getType() == TestNodeFactory.ACTION_GROUP) {
			return PasteOption.PASTE_AS_SIBLING;
		} else {
			return PasteOption.PASTE_NOT_SUPPORTED;
		}
	}
	
}
