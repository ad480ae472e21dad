package com.talnoro.ghTester.gui;

/**
 *  The root node of a tear down action tree.
 */
public class TearDownNode extends ActionTreeNode {

    /**
     * Every tear down root passes the fixed value 5 as ActionTreeNode's second argument.
     */
    public TearDownNode(TestNodeResource resource) {
        super(resource, 5);
    }
}
