package com.talnoro.webclient;

/**
 * The body of an HTTP request.
 */
public interface Body {

	byte[] getBytes();

	String getContentType();
}
