/*
 * Collects secret values in a copy-on-write set, so threads can add while others read, and hands
 * out a read-only view of it.
 */
package com.talnoro.ghTester.environment.model;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SecretStore {
	private final CopyOnWriteArraySet<String> secretValues = new CopyOnWriteArraySet<>();
	/**
	 * Wraps the live set, so the returned view shows values added later.
	 */
	private final Set<String> readOnlySecretValues = Collections.unmodifiableSet(secretValues);

	public Set<String> getSecretValues() {
		return readOnlySecretValues;
	}

	public void addSecretValue(String value) {
		if (value == null)
			throw new IllegalArgumentException("Secret value cannot be null");
		// Duplicates are ignored by the set.
		secretValues.add(value);
	}
}
