package com.talnoro.ghTester.recordingstudio.merge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Node<V> {
    private V parent = null;
    private List<V> children = Collections.emptyList();

    /**
     * @return This 'tree node's parent {@link Node}.
     */
    public V getParent() {
        return parent;
    }

    /**
     * @return This 'tree node's child {@link Node}s.
     */
    public List<? extends V> getChildren() {
        // Returns a read-only view, so children can only be added through addChild.
        return Collections.unmodifiableList(children);
    }


    @SuppressWarnings("unchecked") // children and its elements have the same classes
	public void addChild(V child) {
        // A node may have only one parent, so a child that is already attached is rejected.
        if (((Node<V>) child).parent != null) {
            throw new AssertionError();
        }

        if (children.isEmpty()) {
            // Lazy list creation to reduce memory use for leaf nodes
            children = new ArrayList<>(1);
        }
        children.add(child);
        ((Node<V>) child).parent = (V) this;
    }
}
