package com.talnoro.ghTester;

import java.util.Collection;

/**
 * Describes a node that can be hierarchically linked.
 *
 */
public interface HierarchyNode<T> {

    /**
     * @return The Name of this node.
     */
    String getName();

    /**
     * @param name
     *            The Name of this Node.
     */
    void setName(String name);

    /**
     * @return The text identifier of the type of this node.
     */
    String getType();

    /**
     * @return The parent Node or <code>null</code> if this node has no parent.
     */
    T getParent();

    /**
     * @param node
     *            A Child of this Node.
     */
    void addChild(T node);

    /**
     * @param node
     *            Remove The child of this Node.
     */
    void removeChild(T node);

    /**
     * @return All the children of this Node.
     *         The children in this list are not in any particular order.
     */
    Collection<T> getChildren();
}
