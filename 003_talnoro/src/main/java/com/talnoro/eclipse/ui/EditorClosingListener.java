package com.talnoro.eclipse.ui;

/** Told when the editor it was registered for is about to close. */
public interface EditorClosingListener {

	void editorClosing();
}
