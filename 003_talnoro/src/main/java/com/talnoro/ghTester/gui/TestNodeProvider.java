package com.talnoro.ghTester.gui;

/**
 * The TestNodeProvider interface is an interface that a system that
 * provides TestNodes should implement.
 */
public interface TestNodeProvider
{
    /**
     * Implementers add their nodes beneath the given node.
     */
    public boolean appendNodes(TestNode node);
}
