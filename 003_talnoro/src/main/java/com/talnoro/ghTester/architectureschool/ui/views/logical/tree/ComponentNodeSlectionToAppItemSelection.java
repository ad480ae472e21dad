/*
 * Wraps a tree's selection provider so that callers reading the selection get application item IDs
 * instead of component nodes. The delete action in the logical tree view is given its selection
 * through this adapter. Listener registration is passed straight through to the wrapped provider,
 * and setting a selection is refused.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.tree;

import com.talnoro.ghTester.component.ui.IComponentNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * An adapter that uses an {@link ISelectionProvider} whose selection holds {@link IComponentNode}s
 * and turns it into one that gives selections of the application item IDs of those nodes.
 * 
 */
public class ComponentNodeSlectionToAppItemSelection {

	/**
	 * Returns a new wrapper on each call; the wrapper keeps only a reference to provider and
	 * converts on every getSelection call.
	 */
	public static ISelectionProvider adapt(final ISelectionProvider provider) {
		return new ISelectionProvider() {

			@Override
			public ISelection getSelection() {
				ISelection selection = provider.getSelection();
				List<Object> modifiedSelection = new ArrayList<Object>();
				// Any selection that is not a StructuredSelection, and any empty one, yields an
				// empty StructuredSelection rather than null.
				if (selection instanceof StructuredSelection) {
					Iterator<?>  it = ((IStructuredSelection) selection).iterator();
					while (it .hasNext()) {
						// Every element must be an IComponentNode, or the cast throws
						// ClassCastException.
						IComponentNode cNode = (IComponentNode) it .next();
						modifiedSelection.add(cNode.getID());
					}
				}
				return new StructuredSelection(modifiedSelection);
			}

			@Override
			public void addSelectionChangedListener(
					ISelectionChangedListener listener) {
				// The listener is registered on the wrapped provider itself, so the events it
				// receives carry that provider's selection without ID conversion.
				provider.addSelectionChangedListener(listener);
			}

			@Override
			public void setSelection(ISelection selection) {
				// The adapter is read-only; selection has to be changed through the wrapped
				// provider.
				throw new UnsupportedOperationException("setSelectionListener not supported for adapated ISelectionProvider");
			}

			@Override
			public void removeSelectionChangedListener(
					ISelectionChangedListener listener) {
				provider.removeSelectionChangedListener(listener);

			}
			
		};
	}
}
