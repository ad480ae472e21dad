package com.talnoro.ghTester.component.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Provides the selections made on a {@link ComponentTree}.
 *
 */
class ComponentTreeSelectionProvider implements ISelectionProvider {
	private final List<ISelectionChangedListener> m_listeners;
	private final ComponentTree m_tree;
	
	/***
	 *
	 * @param m_tree - the tree to track changes for, and whose selections to return.
	 */
	public ComponentTreeSelectionProvider(final ComponentTree m_tree) {
		// The tree is required because the constructor registers a listener on it straight away.
		if (m_tree == null) {
			throw new IllegalArgumentException("Cannot construct a ComponentTreeSelectionProvider with a null ComponentTree.");
		}
		this.m_tree = m_tree;
		m_listeners = new ArrayList<ISelectionChangedListener>();
		
		// forward tree selection changes to the registered selection changed listeners
		m_tree.addTreeSelectionListener(new TreeSelectionListener(){
			// Listeners receive the provider's whole current selection, not just the paths changed
			// by this event.
			public void valueChanged(final TreeSelectionEvent e) {
				X_fireSelectionChangedEvent();
			}
		});
	}
	
	public void addSelectionChangedListener(final ISelectionChangedListener listener) {
		// Duplicate registrations are ignored, so each listener is called once per selection
		// change.
		if (!m_listeners.contains(listener)) {
			m_listeners.add(listener);
		}
	}
	
	public void removeSelectionChangedListener(final ISelectionChangedListener listener) {
		m_listeners.remove(listener);
	}

	/**
	 * Not implemented, selections can't be set from this provider.
	 */
	public void setSelection(final ISelection selection) {	/* Do Nothing */ }
	
	/**
	 * Returns the selected component nodes.
	 */
	public ISelection getSelection() {
		List<IComponentNode> nodes = new ArrayList<IComponentNode>();
		TreePath[] paths = m_tree.getSelectionModel().getSelectionPaths();
		// With nothing selected, an empty StructuredSelection is returned rather than null.
		// Selected nodes that are not component nodes are skipped.
		if (paths != null) {
			for (int i=0; i<paths.length; i++) {
				Object comp = paths[i].getLastPathComponent();
				if (comp != null && comp instanceof IComponentNode) {
					nodes.add((IComponentNode)comp);
				}
			}
		}
		
		return new StructuredSelection(nodes);
	}
	
	private void X_fireSelectionChangedEvent() {
		SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
		// Listeners are called in registration order, on the thread that changed the tree
		// selection.
		for (ISelectionChangedListener listener : m_listeners) {
			listener.selectionChanged(event);
		}
	}
}
