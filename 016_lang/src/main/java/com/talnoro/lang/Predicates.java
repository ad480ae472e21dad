/*
 * Wraps an Iterable in a lazy filtered view whose iterators skip elements the predicate rejects,
 * holding one matched element between hasNext and next.
 */
package com.talnoro.lang;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class Predicates {
	public static<A> Iterable<A> filter(final Iterable<A> iterable, final Predicate<? super A> include) {
		return new Iterable<A>() {
			@Override
			public Iterator<A> iterator() {
				return new Iterator<A>() {
					Iterator<A> iterator = iterable.iterator();
					// careful here in case the the iterated object contains null
					Object unknown = new Object();
					Object next = unknown;
					
					@SuppressWarnings("unchecked")
					@Override
					public boolean hasNext() {
						// Repeated hasNext calls return the buffered match without advancing the
						// source.
						if (next != unknown)
							return true;
						while (iterator.hasNext()) {
							A v = iterator.next();
							if (include.matches(v)) {
								next = v;
								return true;
							}
						}
						return false;
					}

					@SuppressWarnings("unchecked")
					@Override
					public A next() {
						// Fetches ahead itself, so next works without a prior hasNext.
						if (next == unknown && !hasNext())
							throw new NoSuchElementException();
						A v = (A)next;
						// Resetting to the sentinel lets a later hasNext fetch again.
						next = unknown;
						return v;
					}

					@Override
					public void remove() {
						throw new UnsupportedOperationException();
					}
				};
			}
		};
	}

}
