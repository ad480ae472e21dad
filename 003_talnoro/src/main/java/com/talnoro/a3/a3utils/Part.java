package com.talnoro.a3.a3utils;

/**
 * One part of an {@link Envelope}; {@link Parts} holds the parts. Its name is how it is stored.
 */
public interface Part {

	String name();
}
