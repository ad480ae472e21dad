package com.talnoro.eclipse.ui;

import java.util.List;

/**
 * The closing listeners of the editors, by editor input name (the resource ID); the page's input
 * adapts to it, and the page tells the listeners as it closes an editor.
 */
public interface EditorClosingListenerRegistry {

	void addListener(String editorId, EditorClosingListener closingListener);

	void removeListeners(String editorId);

	/** @return the listeners, or null */
	List<EditorClosingListener> getListeners(String editorId);
}
