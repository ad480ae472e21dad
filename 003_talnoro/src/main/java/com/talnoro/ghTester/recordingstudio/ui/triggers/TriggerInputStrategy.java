/*
 * Configures a component tree so that only nodes whose type is exactly "trigger_resource" can be
 * deleted, renamed or double-clicked. A double-click opens the node's properties through an
 * OpenAction that makes a JDialog panel non-modal. Context menus come from the injected factory,
 * which is handed this strategy, the tree and the current selection.
 */
package com.talnoro.ghTester.recordingstudio.ui.triggers;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.action.IMenuCreator;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.DefaultComponentTreeInputStrategy;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.IComponentTreeInputStrategy;
import com.talnoro.ghTester.component.ui.actions.OpenAction;

import java.util.List;

import javax.swing.JDialog;

public class TriggerInputStrategy extends DefaultComponentTreeInputStrategy {
	private final ComponentTree m_tree;
	private final TriggerMenuDecoratorFactory m_triggerMenuDecoratorFactory;

	/**
	 * Builds the popup menu for a selection; getMenuPopulator calls it with this strategy as the
	 * first argument.
	 */
	public interface TriggerMenuDecoratorFactory {

		IMenuCreator createMenuDecorator(IComponentTreeInputStrategy inputStrategy, ComponentTree tree,
				List<IComponentNode> selectedNodes);

	}

	@Override
	public Action getOverideDoubleClickAction() {
		return new OpenAction(m_tree) {

			@Override
			protected void setModalState(Object propertiesPanel) {
				// Only a JDialog panel is made non-modal; any other panel type keeps the modality
				// OpenAction gives it.
				if (propertiesPanel instanceof JDialog) {
					((JDialog) propertiesPanel).setModal(false);
				}

			}

		};
	}

	public TriggerInputStrategy(final ComponentTree tree, TriggerMenuDecoratorFactory menuDecoratorFactory) {
		m_tree = tree;
		m_triggerMenuDecoratorFactory = menuDecoratorFactory;
	}

	@Override
	public boolean offerPerspectiveChange(IComponentNode node) {
		// Every node offers a perspective change, trigger or not.
		return true;
	}

	@Override
	public boolean canDelete(IComponentNode node) {
		return X_isTriggerType(node);
	}

	@Override
	public boolean canDoubleClick(IComponentNode node) {
		return X_isTriggerType(node);
	}

	@Override
	public boolean canRename(IComponentNode node) {
		return X_isTriggerType(node);
	}

	@Override
	public IMenuCreator getMenuPopulator(ComponentTree tree, List<IComponentNode> selectedNodes) {
		return m_triggerMenuDecoratorFactory.createMenuDecorator(this, tree, selectedNodes);
	}

	private boolean X_isTriggerType(IComponentNode node) {
		// getType() is called before the comparison, so every node passed in must report a
		// non-null type; the match is exact and case-sensitive.
		return node.getType().equals("trigger_resource");
	}

}
