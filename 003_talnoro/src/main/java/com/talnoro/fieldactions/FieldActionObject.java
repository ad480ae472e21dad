package com.talnoro.fieldactions;

/** A field that field actions read and write through its attributes. */
public interface FieldActionObject {

	Object getAttribute(FieldActionObjectAttribute attribute);

	void setAttribute(FieldActionObjectAttribute attribute, Object value);
}
