package com.talnoro.a3.a3utils;

/**
 * An envelope that hands each call on to another one; a subclass overrides what it changes.
 */
public abstract class ForwardingEnvelope<T> implements Envelope<T> {

	protected abstract Envelope<T> delegate();

	@Override
	public T getHeader() {
		return delegate().getHeader();
	}

	@Override
	public T getBody() {
		return delegate().getBody();
	}
}
