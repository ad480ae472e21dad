/*
 * Builds Swing components for a ComponentTree by wrapping the tree's JFace actions in Swing
 * actions. createMenuItem chooses a builder by ItemType, and each builder creates its JFace action
 * against the stored tree. Expand and Collapse become icon-only buttons, and Promote becomes a
 * menu item that keeps its text. Search and Filter become toggle buttons whose pressed state is
 * read from the tree's filter state when they are created and again after each run, not flipped by
 * the click.
 */
package com.talnoro.ghTester.mercury.resourceselection;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.ui.actions.CollapseAction;
import com.talnoro.eclipse.ui.actions.ExpandAction;
import com.talnoro.ghTester.component.model.filters.UserFilterUtils;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.actions.ComponentTreeSearchAction;
import com.talnoro.ghTester.component.ui.actions.PromotionAction;
import com.talnoro.ghTester.component.ui.actions.TestFactoryPerspectiveFilterAction;
import com.talnoro.ghTester.search.SearchFilterUtils;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideToggleButton;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

/**
 * Creates the Swing buttons and menu items for a {@link ComponentTree}, wrapping the tree's JFace actions.
 */
public class ResourceSelectorMenuItemFactory {

	public enum ItemType {
		Expand,
		Collapse,
		Filter,
		Search,
		Promote
	}

	private final ComponentTree m_tree;

	public ResourceSelectorMenuItemFactory(final ComponentTree tree) {
		m_tree = tree;
	}

	/**
	 * Each ItemType value has a case; a null type throws NullPointerException at the switch before
	 * the IllegalArgumentException is reached.
	 */
	public Component createMenuItem(final ItemType type) {
		switch(type) {
		case Expand:
			return createExpandItem();
		case Collapse:
			return createCollapseItem();
		case Filter:
			return createFilterItem();
		case Search:
			return createSearchItem();
		case Promote:
			return createPromoteItem();
		default:
			break;
		}
		throw new IllegalArgumentException("Invalid enumeration.");
	}

	private Component createExpandItem() {
		return createButton(new SwingJFaceActionWrapper(new ExpandAction(m_tree)));
	}

	private Component createCollapseItem() {
		return createButton(new SwingJFaceActionWrapper(new CollapseAction(m_tree)));
	}

	private Component createPromoteItem() {
	    return createMenuItem(new SwingJFaceActionWrapper(new PromotionAction(m_tree.getWorkspaceTaskContext(), m_tree)));
	}

	private Component createSearchItem() {
		return createToggleButton(new ComponentTreeSearchAction(m_tree), new SelectionStateProvider() {
			@Override
			public boolean isSelected() {
				return SearchFilterUtils.searchFilterApplied(m_tree);
			}
		});
	}

	private Component createFilterItem() {
		return createToggleButton(new TestFactoryPerspectiveFilterAction(m_tree), new SelectionStateProvider() {
			@Override
			public boolean isSelected() {
				return UserFilterUtils.userFilterApplied(m_tree);
			}
		});
	}

	private AbstractButton createButton(final SwingJFaceActionWrapper action) {
		final AbstractButton button = new JideButton(action);
		// Clears the label taken from the action so that only the icon shows.
		button.setText(null);
		return button;
	}

	private AbstractButton createToggleButton(final Action action, final SelectionStateProvider selectionStateProvider) {
		final AbstractButton button = new JideToggleButton();
		// After the action runs, the selected state is reset from the provider. If the search or
		// filter was not applied, for example because the user backed out, the button stays
		// unpressed.
		button.setAction(new SwingJFaceActionWrapper(action) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				super.actionPerformed(e);
				button.setSelected(selectionStateProvider.isSelected());
			}
		});
		// Sets the starting state so that a filter already applied to the tree shows as pressed.
		button.setSelected(selectionStateProvider.isSelected());
		button.setText(null);
		return button;
	}

	private AbstractButton createMenuItem(final SwingJFaceActionWrapper action) {
		return new JMenuItem(action);
	}

	/**
	 * Copies the JFace action's text, icon and tooltip once at construction, so later changes to
	 * the JFace action do not reach the Swing component. A click is passed on to the JFace action
	 * through runWithEvent.
	 */
	private class SwingJFaceActionWrapper extends AbstractAction {

		private final Action m_action;

		SwingJFaceActionWrapper(final Action action) {
			super(action.getText(), new ImageIcon(action.getImageDescriptor().createImage()));
			m_action = action;
			putValue(SHORT_DESCRIPTION, action.getToolTipText());
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			m_action.runWithEvent(e);
		}

	}

	/**
	 * Queried once when a toggle button is created and again after each time its action runs.
	 */
	interface SelectionStateProvider {

		boolean isSelected();

	}

}
