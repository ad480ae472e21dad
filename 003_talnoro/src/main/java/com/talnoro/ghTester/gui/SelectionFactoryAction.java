/*
 * Lets an action find its target resource, either from the active editor or from the latest
 * workbench selection whose item passes a type filter, and hands that resource's ID to a subclass.
 * The action registers itself as a selection listener on the page when built and remembers the
 * last matching item. When invoked while the workspace area is active, it prefers the editor input
 * name, treated as a resource ID.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.ISelectionListener;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchPart;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.google.common.base.Predicate;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.AbstractAction;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * An action which tries to work out what resource to apply itself to.
 */
public abstract class SelectionFactoryAction extends AbstractAction implements ISelectionListener {

	private final Predicate<IApplicationItem> matcher;
	private final IApplicationModel model;
	private final IWorkbenchPage page;

	private IApplicationItem selected = null;
	private final Walker<IApplicationItem> walker;

	/**
	 * @param name the actions name
	 * @param icon the optional icon resource
	 * @param model the model of the applications resources
	 * @param page a page which can be listened to.
	 * @param types the types that are allowed
	 */
	public SelectionFactoryAction(String name, String icon, IApplicationModel model, IWorkbenchPage page, final Collection<String> types) {
		// The public constructor checks only the given item itself against the allowed types, and
		// it rejects null items.
		this(name, icon, model, page, STATIONARY, new Predicate<IApplicationItem>() {

			@Override
			public boolean apply(final IApplicationItem t) {
				if (t == null) {
					return false;
				}

				
				return types.contains(t.getType());
			}

		});
	}

	private SelectionFactoryAction(String name, String icon, IApplicationModel model, IWorkbenchPage page, Walker<IApplicationItem> walker, Predicate<IApplicationItem> matcher) {
		super(name, GeneralGUIUtils.getIcon(icon));

		this.model = model;
		this.page = page;
		this.walker = walker;
		this.matcher = matcher;

		page.addSelectionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		IApplicationItem item;
		IEditorPart activeEditor = page.getActiveEditor();

		// The editor is used only when the workspace area is active. Otherwise the remembered
		// selection is used, even if an editor is open.
		if (activeEditor != null && page.isWorkspaceAreaActive()) {

			item = getMatch(activeEditor.getEditorInput().getName());
		} else {

			item = selected;
		}

		if (item != null)
			doAction(item.getID());
		else {
			// subclasses are also invoked when no resource matches
			doAction(null);
		}

	}

	protected abstract void doAction(String id);

	private IApplicationItem getMatch(Object selected) {

		// Only string IDs can be looked up, so any other object gives no match.
		if (selected instanceof String) {
			for (IApplicationItem item : walker.newInstance(model.getItem((String) selected))) {
				if (matcher.apply(item)) {
					return item;
				}
			}
		}

		return null;
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {

		if (!selection.isEmpty() && selection instanceof StructuredSelection) {

			for (Object selected : ((IStructuredSelection) selection).toList()) {

				// Component nodes are reduced to their IDs so they can be looked up like plain ID
				// strings.
				if (selected instanceof IComponentNode) {
					selected = ((IComponentNode) selected).getID();
				}

				IApplicationItem item = getMatch(selected);
				// Elements that do not match leave the earlier choice in place, and with several
				// matches the last one wins. For example, selecting a matching A and then a
				// matching B keeps B.
				if (item != null) {

					this.selected = item;

				}

			}

		}
	}
	
	/**
	 * Reports only the remembered selection, not the item an active editor would give.
	 */
	protected String getResourceID(){
		return selected == null ? null : selected.getID();
	}

	private static interface Walker<T> {
		Iterable<T> newInstance(T t);

	}

	private static final Walker<IApplicationItem> STATIONARY = new Walker<IApplicationItem>() {

		@Override
		public Iterable<IApplicationItem> newInstance(IApplicationItem t) {
			return Collections.singletonList(t);
		}
	};

}
