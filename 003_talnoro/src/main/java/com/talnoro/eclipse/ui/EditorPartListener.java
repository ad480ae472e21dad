/*
 * Tracks whether a page has unsaved editors. The constructor attaches one shared property listener
 * to the editors already open and registers as a part listener, so editors opened later gain it
 * and closed ones lose it. Each open, close or dirty change recomputes the state and passes it to
 * every dirty state listener.
 */
package com.talnoro.eclipse.ui;

import com.talnoro.eclipse.ui.utils.IPropertyListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the editors of a page as they open, close and change their dirty state, and tells its
 * dirty state listeners whether any editor has unsaved changes.
 */
public class EditorPartListener extends PartAdapter {

	private final IWorkbenchPage m_page;
	/**
	 * A copy-on-write list lets a listener be added while X_fire is iterating, without a
	 * ConcurrentModificationException.
	 */
	private final List<DirtyStateListener> m_listeners = new CopyOnWriteArrayList<DirtyStateListener>();
	/**
	 * One shared instance, so partClosed removes the same object that was added.
	 */
	private final IPropertyListener m_propertyListener = (source, propId) -> {
		if (propId == IPropertyListener.PROP_DIRTY) {
			X_fire();
		}
	};

	public EditorPartListener(final IWorkbenchPage page) {
		m_page = page;
		for (final IEditorPart editor : page.getEditors()) {
			editor.addPropertyListener(m_propertyListener);
		}
		page.addPartListener(this);
	}

	public void addListeners(final DirtyStateListener listener) {
		m_listeners.add(listener);
	}

	public boolean hasDirtyEditors() {
		return !m_page.getDirtyEditors().isEmpty();
	}

	@Override
	public void partOpened(final IWorkbenchPartReference partRef) {
		if (partRef.getPart() instanceof IEditorPart) {
			((IEditorPart) partRef.getPart()).addPropertyListener(m_propertyListener);
			X_fire();
		}
	}

	@Override
	public void partClosed(final IWorkbenchPartReference partRef) {
		if (partRef.getPart() instanceof IEditorPart) {
			((IEditorPart) partRef.getPart()).removePropertyListener(m_propertyListener);
			X_fire();
		}
	}

	private void X_fire() {
		// Recomputed from the page rather than per editor: closing one dirty editor while another
		// stays dirty still reports true.
		final boolean dirty = hasDirtyEditors();
		for (final DirtyStateListener listener : m_listeners) {
			listener.isDirty(dirty);
		}
	}
}
