/*
 * Exposes the parts of a context, each looked up by its class type.
 */
package com.talnoro.ghTester.expressions;

public interface ComposedContext {
	<T> T get(Class<T> identifier);
}
