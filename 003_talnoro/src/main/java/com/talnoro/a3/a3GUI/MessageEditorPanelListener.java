package com.talnoro.a3.a3GUI;

/**
 * Told when the message shown in a {@link MessageEditorPanel} has been changed.
 */
public interface MessageEditorPanelListener {

	void messageChanged();
}
