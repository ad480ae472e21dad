package com.talnoro.ghTester.gui;

public class InitNode extends ActionTreeNode {

	/**
	 * Root node that InitDefinition creates for initialise action trees.
	 */
	public InitNode(TestNodeResource definition) {
		// the initialise node type
		super(definition, TestNodeFactory.INIT);
	}
}
