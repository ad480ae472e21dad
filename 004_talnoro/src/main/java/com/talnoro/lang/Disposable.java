package com.talnoro.lang;

/**
 * Holds resources (listeners, windows, threads) that are released by dispose.
 */
public interface Disposable {

	void dispose();
}
