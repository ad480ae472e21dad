package com.talnoro.fieldactions.gui;

/** Hears any change made in a field actions editor. */
public interface FieldActionEditorListener {

	void fieldActionEditorChanged();
}
