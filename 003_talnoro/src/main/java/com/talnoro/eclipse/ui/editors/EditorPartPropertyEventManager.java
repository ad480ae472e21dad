/*
 * Keeps the property listeners of one editor and tells each of them, in the order they were added,
 * that the editor's dirty state changed, with the editor as source.
 */
package com.talnoro.eclipse.ui.editors;

import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.utils.IPropertyListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The property listeners of an editor, told when its dirty state changes. */
public class EditorPartPropertyEventManager {

	/**
	 * Copy-on-write, so a listener may add or remove listeners while being told; a listener added
	 * twice is told twice.
	 */
	private final List<IPropertyListener> m_listeners = new CopyOnWriteArrayList<IPropertyListener>();

	public void addPropertyListener(final IPropertyListener listener) {
		m_listeners.add(listener);
	}

	public void removePropertyListener(final IPropertyListener listener) {
		m_listeners.remove(listener);
	}

	public void removeAllPropertyListeners() {
		m_listeners.clear();
	}

	public void fireEditorDirtyStateChanged(final IEditorPart source) {
		for (final IPropertyListener listener : m_listeners) {
			listener.propertyChanged(source, IPropertyListener.PROP_DIRTY);
		}
	}
}
