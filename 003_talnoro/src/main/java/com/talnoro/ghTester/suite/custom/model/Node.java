package com.talnoro.ghTester.suite.custom.model;

import java.util.List;

/**
 * Node in the custom suite tree. Only the root has a null parent.
 */
public interface Node
{
    /**
     * Access the parent node, if this node is the root null is returned
     *
     * @return the parent node
     */
    Node getParent();

    /**
     * @return The nodes child nodes
     */
    List<Node> getChildren();

    /**
     * @return The node descriptor
     */
    ApplicationModelItemDescriptor getDescriptor();
}
