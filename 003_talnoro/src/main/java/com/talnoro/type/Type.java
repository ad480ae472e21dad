package com.talnoro.type;

import java.text.ParseException;

/**
 * The type of a message field's value. Native types ({@link NativeTypes}) and their aliases share
 * one integer code per kind of value; an alias keeps its own name.
 */
public interface Type {

	/** @return the type's name, as shown to the user and stored with a field */
	String getName();

	/** @return the code of the native kind of value, see {@link NativeTypes#getType()} */
	int getType();

	/** @return what the user interface shows for this type */
	TypeInfo getTypeInfo();

	/** @return true for the type of a node that holds child fields rather than a value */
	boolean isMessage();

	/**
	 * Converts a value, most often its text form, to the Java value of this type.
	 *
	 * @throws ParseException when the text is not a value of this type
	 */
	Object valueOf(Object value) throws ParseException;

	/** @return the text form of a value of this type; "" for null */
	String toString(Object value);

	/** What the user interface shows for a type. */
	interface TypeInfo {
		String getIconPath();
	}
}
