package com.talnoro.lang;

/**
 * Makes a new instance each time it is asked.
 */
public interface Factory<T> {

	T newInstance();
}
