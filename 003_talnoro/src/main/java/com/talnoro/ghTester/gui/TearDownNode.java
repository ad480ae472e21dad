package com.talnoro.ghTester.gui;

/**
 *  The root node of a tear down action tree.
 */
public class TearDownNode extends ActionTreeNode {

    /**
     * Every tear down root passes TEAR_DOWN as ActionTreeNode's second argument.
     */
    public TearDownNode(TestNodeResource resource) {
        super(resource, TestNodeFactory.TEAR_DOWN);
    }
}
