/*
 * Tree node holding a descriptor and a list of children, linking each child back to itself as
 * parent when built, so trees are built bottom-up and a child can join only one parent.
 */
package com.talnoro.ghTester.suite.custom.model;

import java.util.List;

class Base implements Node
{
    private Node parent = null;
    private final List<Node> children;

    private final ApplicationModelItemDescriptor descriptor;

    Base(final ApplicationModelItemDescriptor descriptor, final List<Node> children)
    {
        this.descriptor = descriptor;
        this.children = children;

        // Each child must be a Base with no parent yet; a child already attached elsewhere stops
        // construction with IllegalStateException.
        for (final Node child : children)
        {
            if(child.getParent()!=null)
            {
                throw new IllegalStateException("child already has a parent");
            }
            ((Base)child).setParent(this);
        }
    }

    private void setParent(final Node parent)
    {
        this.parent = parent;
    }

    public Node getParent()
    {
        return parent;
    }

    public List<Node> getChildren()
    {
        return children;
    }

    public ApplicationModelItemDescriptor getDescriptor()
    {
        return descriptor;
    }
}
