package com.talnoro.a3.a3utils;

/**
 * A schema source that knows the target namespace of its schema.
 */
public interface NamespaceProvider {

	String getNamespace();
}
