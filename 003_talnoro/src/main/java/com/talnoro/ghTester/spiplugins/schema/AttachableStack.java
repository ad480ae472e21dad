/*
 * A last-in-first-out stack seeded with a root element, plus a lookup of how deep an element sits.
 */
package com.talnoro.ghTester.spiplugins.schema;

import java.util.LinkedList;

class AttachableStack<T> {
    private final LinkedList<T> stack = new LinkedList<>();

    public AttachableStack(T aRootType) {
        push(aRootType);
    }

    public T peek() {
        return stack.getLast();
    }

    public void push(T aType) {
        stack.addLast(aType);
    }

    public void pop() {
        stack.removeLast();
    }

    public int getDepth(T aType) {
        int ix = stack.lastIndexOf(aType);
        if (ix != -1) {
            // Distance from the top: for [A,B,C], C gives 1 and A gives 3, while an absent element
            // gives -1.
            ix = stack.size() - ix;
        }
        return ix;
    }
}
