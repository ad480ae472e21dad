package com.talnoro.utils;

/**
 * Something with a position in an ordered list, such as a tool box entry.
 */
public interface Indexable {

	int getIndex();
}
