package com.talnoro.functionN;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.talnoro.utils.PairValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/** List operations in the functional style: each returns a new list and leaves its arguments alone. */
public final class Lists {

	private Lists() {
	}

	/** The first element; NoSuchElementException for an empty list. */
	public static <T> T head(final List<T> list) {
		if (list.isEmpty()) {
			throw new NoSuchElementException();
		}
		return list.get(0);
	}

	/** All but the first element; an empty list stays empty. */
	public static <T> List<T> tail(final List<T> list) {
		return list.isEmpty() ? Collections.<T>emptyList() : new ArrayList<T>(list.subList(1, list.size()));
	}

	/** The elements of the first list followed by those of the second. */
	public static <T> List<T> add(final List<? extends T> first, final List<? extends T> second) {
		final List<T> ret = new ArrayList<T>(first);
		ret.addAll(second);
		return ret;
	}

	public static <T, R> List<R> map(final Iterable<? extends T> list, final Function<? super T, ? extends R> fn) {
		final List<R> ret = new ArrayList<R>();
		for (final T t : list) {
			ret.add(fn.apply(t));
		}
		return ret;
	}

	public static <T, R> List<R> flatMap(final Iterable<? extends T> list, final Function<? super T, ? extends List<? extends R>> fn) {
		final List<R> ret = new ArrayList<R>();
		for (final T t : list) {
			ret.addAll(fn.apply(t));
		}
		return ret;
	}

	public static <T> List<T> filter(final Iterable<? extends T> list, final Function<? super T, Boolean> keep) {
		final List<T> ret = new ArrayList<T>();
		for (final T t : list) {
			if (Boolean.TRUE.equals(keep.apply(t))) {
				ret.add(t);
			}
		}
		return ret;
	}

	public static <T> List<T> filter(final Iterable<? extends T> list, final Predicate<? super T> keep) {
		final List<T> ret = new ArrayList<T>();
		for (final T t : list) {
			if (keep.apply(t)) {
				ret.add(t);
			}
		}
		return ret;
	}

	/** True where the function holds for some element. */
	public static <T> boolean exists(final Iterable<? extends T> list, final Function<? super T, Boolean> fn) {
		for (final T t : list) {
			if (Boolean.TRUE.equals(fn.apply(t))) {
				return true;
			}
		}
		return false;
	}

	/** True where the function holds for every element (and so for an empty list). */
	public static <T> boolean forAll(final Iterable<? extends T> list, final Function<? super T, Boolean> fn) {
		for (final T t : list) {
			if (!Boolean.TRUE.equals(fn.apply(t))) {
				return false;
			}
		}
		return true;
	}

	/** Folds from the first element to the last. */
	public static <T, R> R foldLeft(final Iterable<? extends T> list, final R initial, final CollectionsFn.FoldFn<? super T, R> fn) {
		R acc = initial;
		for (final T t : list) {
			acc = fn.apply(t, acc);
		}
		return acc;
	}

	/** Folds from the last element to the first. */
	public static <T, R> R foldRight(final List<? extends T> list, final R initial, final CollectionsFn.FoldFn<? super T, R> fn) {
		R acc = initial;
		for (int i = list.size() - 1; i >= 0; i--) {
			acc = fn.apply(list.get(i), acc);
		}
		return acc;
	}

	/** Combines the elements pairwise from the left; null for an empty list. */
	public static <T> T reduce(final Iterable<? extends T> list, final Function<PairValue<T, T>, ? extends T> fn) {
		final Iterator<? extends T> it = list.iterator();
		if (!it.hasNext()) {
			return null;
		}
		T acc = it.next();
		while (it.hasNext()) {
			acc = fn.apply(PairValue.of(acc, (T) it.next()));
		}
		return acc;
	}
}
