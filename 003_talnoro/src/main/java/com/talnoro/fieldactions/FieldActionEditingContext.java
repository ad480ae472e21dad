package com.talnoro.fieldactions;

/** What the field being edited offers to the editors of its actions. */
public interface FieldActionEditingContext {

	/** A value for a new action on the field (such as the field's name or current value). */
	String generateActionValue();
}
