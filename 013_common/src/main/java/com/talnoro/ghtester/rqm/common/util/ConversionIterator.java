/*
 * Wraps a source iterator and maps each element through the subclass's convert only as next
 * returns it, while hasNext and remove go straight to the source.
 */
package com.talnoro.ghtester.rqm.common.util;

import java.util.Iterator;

public abstract class ConversionIterator<I, O> implements Iterator<O> {

    private Iterator<I> src;

    public ConversionIterator(Iterator<I> src) {
        if (src == null) {
            throw new IllegalArgumentException("Source iterator was null");
        }
        this.src = src;
    }

    public boolean hasNext() {
        return this.src.hasNext();
    }

    public O next() {
        return convert(this.src.next());
    }

    public void remove() {
        this.src.remove();
    }

    protected abstract O convert(I o);

}
