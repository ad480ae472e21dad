package com.talnoro.lang;

/**
 * A provider that can also make its value for a given password setting and panel.
 */
public interface ProviderWithParam<T> extends Provider<T> {

	T get(boolean isPassword, Object passwordPanel);
}
