package com.talnoro.ghTester.testData;

/**
 * Takes a snapshot copy 
 */
public interface Digest<T,S> {
	/**
	 * Used by FinishingPredicate.newSorter to turn each matched item into what is stored.
	 */
	S digest(T t);
}
