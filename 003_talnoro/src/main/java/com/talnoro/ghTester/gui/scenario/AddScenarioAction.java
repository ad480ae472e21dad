/*
 * Adds a new scenario to a scenario tree. The action hands a strategy to the tree's addNodes, and
 * the tree calls back into the strategy for the parent node, the insertion index and the objects
 * to insert. The objects come from the scenario editor opened on a fresh Scenario for the project.
 * A null result from the editor leaves the list empty. The strategy reports that what it adds is a
 * container.
 */
package com.talnoro.ghTester.gui.scenario;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

class AddScenarioAction extends AbstractAction {

	private final ScenarioTree m_tree;
	private final ScenarioAdditionStrategy m_strategy;
	private final IWorkbenchWindow m_window;

	public AddScenarioAction(IWorkbenchWindow window, ScenarioTree tree,
			Project project, ComponentTreeModel unfilteredModel) {
		super(GHMessages.AddScenarioAction_addScenario,
				GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/movietake.gif")); //$NON-NLS-1$
		m_window = window;
		m_tree = tree;
		// Created once and reused on every invocation; it reads the tree's current selection each
		// time it is called.
		m_strategy = new ScenarioAdditionStrategy(project, unfilteredModel);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_tree.addNodes(m_strategy);
	}

	private class ScenarioAdditionStrategy implements
			ScenarioTree.NodeAdditionStrategy {

		private final Project m_project;
		private final ComponentTreeModel m_unfilteredModel;

		public ScenarioAdditionStrategy(Project project,
				ComponentTreeModel unfilteredModel) {
			m_project = project;
			m_unfilteredModel = unfilteredModel;
		}

		@Override
		public boolean addsContainer() {
			return true;
		}

		/**
		 * Determines the index at which the new scenario is added: directly
		 * after the selected node if it refers to a resource, otherwise at the
		 * end of the parent node's children.
		 */
		@Override
		public int getIndex() {
			int ret = -1;
			ScenarioTreeNode parentNode = getParentNode();
			// Column 0 holds the tree node for the selected row.
			ScenarioTreeNode selectedNode = (ScenarioTreeNode) m_tree.getValueAt(m_tree.getSelectedRow(), 0);
			if ( selectedNode == null ) {
				// With no selected node, the root is used in its place so the instanceof check
				// below still has a node to test.
				selectedNode = m_tree.getTreeModel().getRoot();
			}
			if (selectedNode.getUserObject() instanceof ResourceReference) {
				// Example: if the selected resource sits at index 2 under the parent, the scenario
				// is inserted at index 3.
				ret = parentNode.getIndex(selectedNode) + 1;
			} else {
				ret = parentNode.getChildCount();
			}
			return ret;
		}


		
		@Override
		public List<Object> selectUserObjects() {
			List<Object> newScenarios = new ArrayList<Object>();

			// TODO check for name clash with other scenarios
			Scenario newScenario = ScenarioEditorPane.edit(m_window,
					AddScenarioAction.this.m_tree, m_project,
					m_unfilteredModel, new Scenario(m_project), false);
			// Only a non-null editor result is added, so the tree receives either one scenario or
			// an empty list.
			if (newScenario != null) {
				newScenarios.add(newScenario);
			}
			return newScenarios;
		}




		


		@Override
		public ScenarioTreeNode getParentNode() {
			
			ScenarioTreeNode selectedContainerNode = m_tree.getSelectedContainerNode();
			
			// Falls back to the root when no container is selected, so getIndex always has a
			// parent to query.
			if (selectedContainerNode == null ) {
				selectedContainerNode = m_tree.getTreeModel().getRoot();
			}
			
			return selectedContainerNode;
		}


	

	}

}
