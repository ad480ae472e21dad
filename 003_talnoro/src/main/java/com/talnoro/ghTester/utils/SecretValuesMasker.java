/*
 * Masks known secret values in strings through a single shared instance; until setSecretStore
 * provides a store, apply returns its input unchanged.
 */
package com.talnoro.ghTester.utils;

import com.talnoro.ghTester.environment.model.SecretStore;

import java.util.Iterator;
import java.util.Set;

/**
 * A utility class that helps obfuscating the secret values from the string/logs
 */
public class SecretValuesMasker {

	private static final String MASK_STR = "********";
	private static final SecretValuesMasker INSTANCE = new SecretValuesMasker();
	
	private SecretStore secretStore;

	private SecretValuesMasker() {
		// Use getInstance method instead
	}
	
	public static SecretValuesMasker getInstance() {
		return INSTANCE;
	}

	public void setSecretStore(SecretStore secretStore){
		this.secretStore = secretStore;
	}

	public String apply(String value) {
		if (value != null && secretStore != null) {
			Set<String> secretValues = secretStore.getSecretValues();
			for (Iterator<String> iterator = secretValues.iterator(); iterator.hasNext();) {
				String secretValue = iterator.next();
				// Empty secrets are skipped, since replacing "" would insert the mask between
				// every character. Every occurrence of a secret is replaced; for example,
				// "pwd=abc" with the secret "abc" becomes "pwd=********".
				if (secretValue.length() > 0 && value.contains(secretValue)) {
					value = value.replace(secretValue, MASK_STR);
				}

			}
		}
		return value;
	}
}
