/*
 * Holds a single shared map from editor id to the closing listeners added for it, kept in the
 * order they were added. A list is created on the first add for an id, and duplicates are kept.
 * removeListeners drops the whole list for an id.
 */
package com.talnoro.ghTester;

import com.talnoro.eclipse.ui.EditorClosingListener;
import com.talnoro.eclipse.ui.EditorClosingListenerRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DefaultEditorClosingListenerRegistry implements EditorClosingListenerRegistry {
	static final EditorClosingListenerRegistry INSTANCE = new DefaultEditorClosingListenerRegistry();
	private final Map<String, List<EditorClosingListener>> listenersMap;

	private DefaultEditorClosingListenerRegistry() {
		listenersMap = new HashMap<String, List<EditorClosingListener>>();
	}

	@Override
	public void addListener(String editorId, EditorClosingListener closingListener) {
		List<EditorClosingListener> currentListeners = listenersMap.get(editorId);
		if (currentListeners == null) {
			currentListeners = new ArrayList<EditorClosingListener>();
			listenersMap.put(editorId, currentListeners);
		}
		currentListeners.add(closingListener);
	}

	@Override
	public void removeListeners(String editorId) {
		listenersMap.remove(editorId);
	}

	/**
	 * Returns the stored list itself, or null for an id with no listeners, so any change the
	 * caller makes also changes the registry.
	 */
	public List<EditorClosingListener> getListeners(String id) {
		return listenersMap.get(id);
	}
}
