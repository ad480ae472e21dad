/*
 * Reads ahead to the next accepted element and buffers it in next, so repeated hasNext calls skip
 * no elements and next can answer without reading further.
 */
package com.talnoro.lang;

import java.util.Iterator;
import java.util.NoSuchElementException;

class FilteredIterator<A> implements Iterator<A> {

    Iterator<A> iterator;
    /**
     * A private sentinel marks an empty buffer, so a null element accepted by the predicate is
     * still told apart from having nothing buffered.
     */
    Object unset;
    Object next;
    final FilteredIterable<A> owner;
    private final Predicate<? super A> include;

    FilteredIterator(final FilteredIterable<A> filteredIterable, final Iterable<A> iterable,  final Predicate<? super A> include) {
        this.owner = filteredIterable;
        this.include = include;
        this.iterator = iterable.iterator();

        this.unset = new Object();
        this.next = unset;
    }

    public boolean hasNext() {
        if (next != unset) {
            return true;
        } else {
            while (iterator.hasNext()) {
                A v = iterator.next();
                if (include.matches(v)) {
                    next = v;
                    return true;
                }
            }
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    public A next() {
        if (next == unset) {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
        }
        A v = (A)next;
        // Resetting the buffer makes the following hasNext read on from the source.
        next = unset;
        return v;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
