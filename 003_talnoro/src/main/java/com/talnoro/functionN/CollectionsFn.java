package com.talnoro.functionN;

/** Function types used with {@link Lists}. */
public final class CollectionsFn {

	private CollectionsFn() {
	}

	/** One step of a fold: combines an element with the value accumulated so far. */
	public interface FoldFn<T, R> {
		R apply(T value, R accumulator);
	}
}
