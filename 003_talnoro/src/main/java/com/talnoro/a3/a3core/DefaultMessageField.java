package com.talnoro.a3.a3core;

/**
 * A message field whose native type follows from its value.
 */
public class DefaultMessageField extends MessageField {

	public DefaultMessageField(final String name, final Object value) {
		super(name, value);
	}

	public DefaultMessageField(final String name, final Object value, final String metaType) {
		super(name, value, metaType);
	}
}
