/*
 * Yields only the source elements that the subclass's filter accepts, scanning ahead lazily.
 * hasNext stores the element it finds in next, so the following next call returns it without
 * scanning again.
 */
package com.talnoro.ghtester.rqm.common.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class FilterIterator<T> implements Iterator<T> {

    private Iterator<T> src;

    /**
     * Holds the accepted element found ahead; null means nothing is held, so a null element is
     * never returned.
     */
    private T next;

    public FilterIterator(Iterator<T> src) {
        if (src == null) {
            throw new IllegalArgumentException("Source iterator was null");
        }
        this.src = src;
    }

    public boolean hasNext() {
        if (this.next != null) {
            return true;
        }
        this.next = findNext();
        if (this.next != null) {
            return true;
        }
        return false;
    }

    public T next() {
        T result = this.next;
        if (result == null) {
            result = findNext();
            if (result == null) {
                throw new NoSuchElementException();
            }
        }
        // Clearing the held element makes the next call scan onward instead of returning it again.
        this.next = null;
        return result;
    }

    public void remove() {
        this.src.remove();
    }

    protected T findNext() {
        while (this.next == null && this.src.hasNext()) {
            T candidate = this.src.next();
            if (filter(candidate)) {
                this.next = candidate;
            }
        }
        return this.next;
    }

    protected abstract boolean filter(T o);

}
