package com.talnoro.utils.concurrent;

import java.util.concurrent.ForkJoinPool;

/**
 * The fork-join pool that the product's parallel work shares.
 */
public final class ForkJoinPools {

	private ForkJoinPools() {
	}

	public static ForkJoinPool commonPool() {
		return ForkJoinPool.commonPool();
	}
}
