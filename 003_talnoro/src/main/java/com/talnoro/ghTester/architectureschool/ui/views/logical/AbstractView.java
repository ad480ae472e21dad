/*
 * Adapts a LogicalViewPart to the View interface by forwarding view site, workspace, state model
 * and unfiltered tree model lookups to the part given at construction. It also builds right-click
 * popup menus from an ordered array of decorators: each decorator is first asked whether it will
 * contribute, and only those that agree build their items, separated by menu separators.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical;

import com.talnoro.eclipse.ui.IViewSite;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import java.util.Arrays;
import java.util.List;

import javax.swing.JPopupMenu;

public abstract class AbstractView implements View {
	/**
	 * Final and set once, so every lookup below always goes to the same part for the life of the
	 * view.
	 */
	private final LogicalViewPart viewPart;

	protected AbstractView( LogicalViewPart viewPart ) {
		this.viewPart = viewPart;
	}

	@Override
	public final IViewSite getViewSite() {
		return this.viewPart.getViewSite();
	}

	public final GHTesterWorkspace getWorkspace() {
		return this.viewPart.getWorkspace();
	}

	public final ApplicationModelUIStateModel getStateModel() {
		return this.viewPart.getStateModel();
	}

	public final ComponentTreeModel getUnfilteredTreeModel() {
		return this.viewPart.getUnfilteredTreeModel();
	}

	@Override
	public List<IApplicationItem> getSelectedApplicationItems() {
		// Arrays.asList wraps the context's array in a fixed-size list, so callers that try to add
		// or remove elements get UnsupportedOperationException.
		return Arrays.asList(this.getWorkbenchWindowContext().getSelectedItems());
	}

	// ---------------------------------------------------------------------------
    // construct menu based on selected items
	// ---------------------------------------------------------------------------

	/**
	 * Build right-click menu.
	 *
	 * @param menu
	 */
	protected void buildContextMenu( JPopupMenu menu, LogicalRightClickMenuDecorator[] decorators ) {
		// Stays false until the first contributing decorator, so the menu never starts with a
		// separator and decorators that skip leave no empty groups.
		boolean addSeparator = false;

		for (LogicalRightClickMenuDecorator decorator : decorators) {
			// Example: for decorators A (contributes), B (declines), C (contributes), the menu
			// gets A's items, one separator, then C's items.
			if (decorator.willContributeItems(this.getWorkspace(), this)) {
				if (addSeparator) {
					menu.addSeparator();
				}
				else {
					addSeparator = true;
				}

				decorator.buildMenu(menu, this.getWorkspace(), this);
			}
		}
	}
}
