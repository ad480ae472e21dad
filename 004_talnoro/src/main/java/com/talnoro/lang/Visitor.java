package com.talnoro.lang;

/**
 * Is handed each value of a walk, one at a time.
 */
public interface Visitor<T> {

	void visit(T visited);
}
