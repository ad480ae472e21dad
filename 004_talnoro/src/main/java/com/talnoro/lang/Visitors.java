package com.talnoro.lang;

import java.util.Collection;

public final class Visitors {

	private Visitors() {
	}

	/**
	 * @return a visitor that does nothing
	 */
	public static <T> Visitor<T> nullObject() {
		return new Visitor<T>() {
			@Override
			public void visit(final T visited) {
				// nothing to do
			}
		};
	}

	/**
	 * @return a visitor that adds each value visited to the collection
	 */
	public static <T> Visitor<T> of(final Collection<? super T> collection) {
		return new Visitor<T>() {
			@Override
			public void visit(final T visited) {
				collection.add(visited);
			}
		};
	}

	/**
	 * @return a visitor that puts each value visited in the first cell of the array, so that the
	 *         array holds the last one visited
	 */
	public static <T> Visitor<T> of(final T[] holder) {
		return new Visitor<T>() {
			@Override
			public void visit(final T visited) {
				holder[0] = visited;
			}
		};
	}

	/**
	 * @return a visitor that hands each value to every one of the visitors, in order
	 */
	@SafeVarargs
	public static <T> Visitor<T> combine(final Visitor<? super T>... visitors) {
		return new Visitor<T>() {
			@Override
			public void visit(final T visited) {
				for (final Visitor<? super T> visitor : visitors) {
					visitor.visit(visited);
				}
			}
		};
	}

	/**
	 * @return a visitor that visits the function's result for each value
	 */
	public static <F, T> Visitor<F> map(final com.google.common.base.Function<? super F, ? extends T> function, final Visitor<? super T> visitor) {
		return new Visitor<F>() {
			@Override
			public void visit(final F visited) {
				visitor.visit(function.apply(visited));
			}
		};
	}

	/**
	 * @return a predicate that visits each value it is asked about and answers result
	 */
	public static <T> com.google.common.base.Predicate<T> asPredicate(final Visitor<? super T> visitor, final boolean result) {
		return new com.google.common.base.Predicate<T>() {
			@Override
			public boolean apply(final T input) {
				visitor.visit(input);
				return result;
			}
		};
	}
}
