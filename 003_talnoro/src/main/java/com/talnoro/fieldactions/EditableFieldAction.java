package com.talnoro.fieldactions;

/** An action whose value the user edits as text. */
public interface EditableFieldAction {

	String getValue();

	void setValue(String value);
}
