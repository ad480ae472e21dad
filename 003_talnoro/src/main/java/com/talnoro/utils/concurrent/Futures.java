package com.talnoro.utils.concurrent;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Future helpers.
 */
public final class Futures {

	private Futures() {
	}

	/** A future that is already done with the value. */
	public static <T> Future<T> of(final T value) {
		return CompletableFuture.completedFuture(value);
	}
}
