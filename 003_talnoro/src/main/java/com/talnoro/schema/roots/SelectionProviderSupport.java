package com.talnoro.schema.roots;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the selection of a view, such as the root chosen in a schema preview or the item of a
 * stub editor, and tells the listeners, such as the workbench's properties view, when it changes.
 */
public class SelectionProviderSupport implements ISelectionProvider {

	private final List<ISelectionChangedListener> m_listeners = new CopyOnWriteArrayList<ISelectionChangedListener>();
	private volatile ISelection m_selection = StructuredSelection.EMPTY;

	@Override
	public void addSelectionChangedListener(final ISelectionChangedListener listener) {
		m_listeners.add(listener);
	}

	@Override
	public void removeSelectionChangedListener(final ISelectionChangedListener listener) {
		m_listeners.remove(listener);
	}

	@Override
	public ISelection getSelection() {
		return m_selection;
	}

	/** Sets the selection, an empty one for null, and tells the listeners. */
	@Override
	public void setSelection(final ISelection selection) {
		m_selection = selection == null ? StructuredSelection.EMPTY : selection;
		final SelectionChangedEvent event = new SelectionChangedEvent(this, m_selection);
		for (final ISelectionChangedListener listener : m_listeners) {
			listener.selectionChanged(event);
		}
	}

	/** Forgets the listeners. */
	public void dispose() {
		m_listeners.clear();
	}
}
