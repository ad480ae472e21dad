package com.talnoro.internal.edu.emory.mathcs.backport.java.util;

import java.util.List;

/**
 * The program's copy of the backport utilities' Arrays, which matches java.util.Arrays.
 */
public final class Arrays {

	private Arrays() {
	}

	@SafeVarargs
	public static <T> List<T> asList(T... values) {
		return java.util.Arrays.asList(values);
	}
}
