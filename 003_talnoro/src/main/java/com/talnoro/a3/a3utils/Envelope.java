package com.talnoro.a3.a3utils;

/**
 * A message in two parts, a header and a body (see {@link Parts}).
 *
 * @param <T> the type of each part
 */
public interface Envelope<T> {

	T getHeader();

	T getBody();
}
