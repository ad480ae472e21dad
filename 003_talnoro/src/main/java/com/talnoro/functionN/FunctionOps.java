package com.talnoro.functionN;

import com.google.common.base.Function;
import com.talnoro.utils.PairValue;

/** Operations on functions. */
public final class FunctionOps {

	private FunctionOps() {
	}

	/** Fixes the second half of a function's pair argument: the result takes the first half alone. */
	public static <A, B, R> Function<A, R> curry(final Function<? super PairValue<A, B>, ? extends R> function, final B second) {
		return new Function<A, R>() {
			@Override
			public R apply(final A first) {
				return function.apply(PairValue.of(first, second));
			}
		};
	}
}
