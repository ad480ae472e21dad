/*
 * Lazily wraps an iterable so that each new iterator yields only the elements the predicate
 * accepts, filtering during iteration rather than at construction.
 */
package com.talnoro.lang;

import java.util.Iterator;

class FilteredIterable<A> implements Iterable<A> {

    private final Iterable<A> iterable;
    private final Predicate<? super A> include;

    FilteredIterable(final Iterable<A> iterable, final Predicate<? super A> include) {
        this.iterable = iterable;
        this.include = include;
    }

    public Iterator<A> iterator() {
        return new FilteredIterator<A>(this, iterable, include);
    }
}
