/*
 * Adds existing test resources to a scenario tree by opening a resource selector. The action
 * passes its strategy to the tree's addNodes. The strategy picks the parent container and
 * insertion index from the tree's selection and returns the chosen resources as ResourceReference
 * objects. The allowed resource types come from the constructor's varargs and drive three things:
 * whether the addition counts as a container, which branches the selector keeps, and which types
 * can be selected. When performance tests are not licensed, performance tests and agent actions
 * are filtered out of the model the selector shows.
 */
package com.talnoro.ghTester.gui.scenario;

import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.model.filters.TypeFilterModel;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.licence.Product;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

class AddTestResourcesAction extends AbstractAction {

	private final ScenarioTree m_tree;
	private final Set<String> m_actionDefinitionTypes;
	private final Project m_project;
	private final ComponentTreeModel m_unfilteredModel;
	private final String m_testSuiteID;
	private final ApplicationModelUIStateModel m_stateModel;
	private final TestResourceAdditionStrategy m_strategy;

	public AddTestResourcesAction(Project project,
			ComponentTreeModel unfilteredModel,
			ApplicationModelUIStateModel stateModel, String testSuiteID,
			ScenarioTree tree, String title, ImageIcon icon,
			String... actionDefinitionTypes) {
		super(title, icon);
		m_project = project;
		m_unfilteredModel = unfilteredModel;
		m_stateModel = stateModel;
		m_testSuiteID = testSuiteID;
		m_tree = tree;
		// Held as a set for the contains check in addsContainer and for the selector's branch
		// filter and selectable types; empty varargs give an empty set.
		m_actionDefinitionTypes = new HashSet<>(Arrays.asList(actionDefinitionTypes));
		m_strategy = new TestResourceAdditionStrategy();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_tree.addNodes(m_strategy);
	}

	private class TestResourceAdditionStrategy implements
			ScenarioTree.NodeAdditionStrategy {

		@Override
		public boolean addsContainer() {
			// Only a type list that includes test suites makes the addition count as a container.
			return AddTestResourcesAction.this.m_actionDefinitionTypes
					.contains("test_suite_resource");
		}

		/**
		 * Determines the index at which the new resources are added: directly
		 * after the selected node if it refers to a resource, otherwise at the
		 * end of the parent node's children.
		 */
		@Override
		public int getIndex() {
			int ret = -1;
			ScenarioTreeNode parentNode = getParentNode();
			ScenarioTreeNode selectedNode = (ScenarioTreeNode) AddTestResourcesAction.this.m_tree
					.getValueAt(AddTestResourcesAction.this.m_tree
							.getSelectedRow(), 0);
			if (selectedNode == null) {
				selectedNode = AddTestResourcesAction.this.m_tree
						.getTreeModel().getRoot();
			}
			// Example: a selected resource at index 0 puts the new resources at index 1, directly
			// after it.
			Object userObject = selectedNode.getUserObject();
			if (userObject instanceof ResourceReference) {
				ret = parentNode.getIndex(selectedNode) + 1;
			} else {
				ret = parentNode.getChildCount();
			}
			return ret;
		}

		@Override
		public List<Object> selectUserObjects() {
			return X_selectResources();
		}

		@Override
		public ScenarioTreeNode getParentNode() {
			ScenarioTreeNode selectedContainerNode = AddTestResourcesAction.this.m_tree
					.getSelectedContainerNode();

			if (selectedContainerNode == null) {
				selectedContainerNode = AddTestResourcesAction.this.m_tree
						.getTreeModel().getRoot();
			}

			return selectedContainerNode;
		}

		private ComponentTreeModel X_removeHiddenItems(ComponentTreeModel model) {
			// The licence is checked each time the selector opens, and an unlicensed product gets
			// a type-filtered view over the unfiltered model.
			if (!Product.getProduct().hasPerformanceTests()) {
				// if performance is not licensed, remove performance tests and agent actions from the selection
				return new TypeFilterModel(
						model,
						false,
						Collections.emptyList(),
						Arrays.asList(
								"performance_test_resource",
								"agent_action"));
			} else {
				// licensed so do not remove
				return model;
			}
		}
		
		private List<Object> X_selectResources() {
			
			List<Object> ret = new ArrayList<>();
			
			List<String> nodeIDs = new ArrayList<>();
			nodeIDs.add(m_testSuiteID);
			
			// Three filters are combined: one rooted at the logical application model, an ID
			// filter built from the test suite ID, and a branch-removing filter built from the
			// allowed types.
			List<FilterModel> filters = new ArrayList<>();
			filters.add(FilterModelFactory.createRootFilter(ApplicationModelRoot.LOGICAL.getRootID()));
			filters.add( FilterModelFactory.createIDFilter(false, nodeIDs) );
			filters.add( FilterModelFactory.createBranchRemovingFilter(m_actionDefinitionTypes));
			
			Window parent = GeneralGUIUtils.getWindowForParent(m_tree);
			// The selector is parented to the window containing the tree and shows the model after
			// licence filtering.
			ResourceSelector.Builder b = new ResourceSelector.Builder(parent, m_project, X_removeHiddenItems(m_unfilteredModel));
			// Multiple selection is allowed, and the test suite ID is passed as the initial
			// selection.
			b.stateModel(m_stateModel)
				.filters(filters)
				.selectableTypes(m_actionDefinitionTypes)
				.selectionSingle(false)
				.selection(m_testSuiteID)
				.icon(EditableResourceManagerUtils.getDefaultIconURL("test_resource"));
			ResourceSelector dialog = b.build();
			
			dialog.setVisible(true);
			// A cancelled dialog yields an empty list, so nothing is inserted.
			if (!dialog.wasCancelled()) {
				for (Object node : dialog.getSelection().toList()) {
					// Each selected node's ID becomes a reference that is refreshed against the
					// project's application model before it is returned.
					ResourceReference ref = ResourceReference.create(((IComponentNode) node).getID());
					ref.refresh(AddTestResourcesAction.this.m_project.getApplicationModel());

					ret.add(ref);
				}
			}
			
			return ret;
		}
	}
}
