/*
 * Sends each of the nine ListIterator calls to the iterator that delegate() returns, so a subclass
 * supplies that iterator and overrides only the calls it changes.
 */
package com.talnoro.utils;

import java.util.ListIterator;

/**
 * A list iterator that passes every call to {@link #delegate()}; subclasses override the calls
 * they change.
 */
public abstract class ForwardingListIterator<E> implements ListIterator<E> {

	/**
	 * Called anew on every forwarded call and never kept, so it must return the same iterator each
	 * time, or the iteration position is lost between calls.
	 */
	protected abstract ListIterator<E> delegate();

	@Override
	public boolean hasNext() {
		return delegate().hasNext();
	}

	@Override
	public E next() {
		return delegate().next();
	}

	@Override
	public boolean hasPrevious() {
		return delegate().hasPrevious();
	}

	@Override
	public E previous() {
		return delegate().previous();
	}

	@Override
	public int nextIndex() {
		return delegate().nextIndex();
	}

	@Override
	public int previousIndex() {
		return delegate().previousIndex();
	}

	@Override
	public void remove() {
		delegate().remove();
	}

	@Override
	public void set(final E e) {
		delegate().set(e);
	}

	@Override
	public void add(final E e) {
		delegate().add(e);
	}
}
