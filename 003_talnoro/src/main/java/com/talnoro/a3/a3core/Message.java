package com.talnoro.a3.a3core;

/**
 * A message: an ordered list of named fields. A field whose value is a Message holds a child
 * message, so a message is a tree.
 */
public interface Message extends Iterable<MessageField> {

	/** Appends the field. */
	void add(MessageField field);

	/**
	 * Appends a field with that name whose value is the child message.
	 *
	 * @param child the child message, or null for a new empty one
	 * @return the child message
	 */
	Message addChildMessage(String name, Message child);

	/** @return the field at the index */
	MessageField get(int index);

	/** @return the first field with the name, or null */
	MessageField get(String name);

	/** @return the first field with the name, or null; the same as {@link #get(String)} */
	MessageField getChild(String name);

	/** @return the child message of the first field with the name, or null when there is none */
	Message getChildMessage(String name);

	/** @return the value of the first field with the name as text, or null when there is none */
	String getChildString(String name);

	/** Removes the field at the index. */
	MessageField remove(int index);

	/** Removes the first field with the name; returns it, or null when there is none. */
	MessageField remove(String name);

	/** @return the number of fields */
	int size();
}
