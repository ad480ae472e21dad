/*
 * Maps one object to a derived value, as the sorter does per input.
 */
package com.talnoro.ghTester.datasource;

public interface Digest<T,S> {
	
	S digest(T obj);

}
