/*
 * Holds the single STRING type that NativeTypes.STRING.getInstance returns, so the identity check
 * in TypeManager matches it.
 */
package com.talnoro.type.stringType;

import com.talnoro.type.NativeType;
import com.talnoro.type.NativeTypes;

/** The type of text values. */
public final class StringType extends NativeType {

	private static final StringType INSTANCE = new StringType();

	private StringType() {
		super(NativeTypes.STRING, NativeTypes.STRING.getName());
	}

	public static StringType getInstance() {
		return INSTANCE;
	}
}
