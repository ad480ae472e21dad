/*
 * Creates a test resource in a component tree by copying the saved state of a chosen test
 * template. The constructor reads the tree's current selection and settles on a container node. It
 * tries an operation ancestor-or-self first, then a grouping one, then one with the "testable"
 * behaviour. It enables the action only if usable templates exist. On run, a resource selector
 * limited to templates supplies a template ID and a test name. createTestFromTemplate then clones
 * the template's state into a new test under the container, which is selected and opened in an
 * editor.
 */
package com.talnoro.ghTester.design.ui.componentview.actions;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.ui.CommonActionFactory;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.component.ui.actions.OpenAction;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class TestFromTemplateAction extends Action {

	private static final String ICON_PATH = EditableResourceManagerUtils.getDefaultIconURL("test_template_resource");
	/**
	 * This single type is both the only selectable type in the selector and the type kept by the
	 * branch-removing filter.
	 */
	private static final Set<String> S_selectionTypes = Collections.singleton("test_template_resource");
	private final ComponentTree m_tree;
	private static final String ID = "com.talnoro.ghTester.design.ui.componentview.actions.generatetestfromtemplate"; //$NON-NLS-1

	private IComponentNode m_operationNode;
	private IComponentNode m_groupingNode;
	private IComponentNode m_testableComponentNode;
	/**
	 * The selection and the three scope nodes are fixed at construction; at most one of the
	 * operation, grouping and testable nodes is the container.
	 */
	private IComponentNode m_selectedNode;
	private IComponentNode m_containerNode;
	/**
	 * The name and template ID are set by X_populateNameAndSelectTemplateID and read in
	 * runWithEvent.
	 */
	private String m_name;
	private String m_templateID;

	public TestFromTemplateAction(final ComponentTree tree)
	{
		m_tree = tree;
		// Must run before the label is chosen, since m_selectedNode is read just below.
		X_initialiseContainerNodeBasedOnScopeOfSelection();

		setId(ID);

		// When the selection is itself a template the label reads as creating a test; otherwise it
		// offers a test from a template.
		if (m_selectedNode.getType().equals("test_template_resource")) {
			setText(GHMessages.TestFromTemplateAction_createTest);
		} else {
			setText(GHMessages.TestFromTemplateAction_testFromTemplate);
		}
		setToolTipText(GHMessages.TestFromTemplateAction_createTestFromTemplate);
		setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL("test_resource")).getImage())); //$NON-NLS-1
		// The enabled state is computed once here, from the scope resolved at construction.
		setEnabled(X_containsTemplates());
		setGuideAccessibleName("testfromtemplate");
	}

	/**
	 * The checks run in priority order: when an operation is found the grouping and testable nodes
	 * stay null, and m_containerNode may end up null if none of the three is found.
	 */
	private void X_initialiseContainerNodeBasedOnScopeOfSelection() {
		 m_selectedNode = (IComponentNode) m_tree.getSelectionPath().getLastPathComponent();
		 m_operationNode = ComponentTreeUtils.getAncestorOrSelfOfItemType( m_selectedNode, "operation_resource"); //$NON-NLS-1
		if (m_operationNode != null) {
			m_containerNode = m_operationNode;
		} else {
			m_groupingNode = ComponentTreeUtils.getAncestorOrSelfOfItemType( m_selectedNode, "grouping_resource"); //$NON-NLS-1
			if (m_groupingNode != null) {
				m_containerNode = m_groupingNode;
			} else {
				m_testableComponentNode =
					ComponentTreeUtils.getAncestorOrSelfOfItemTypeBasedOnBehaviours( m_selectedNode, Arrays.asList(new String[] { "testable" }));
				m_containerNode = m_testableComponentNode;
			}
		}
	}

	private boolean X_isDirectOperationScope() {
		if (m_operationNode != null) {
			return true;
		}
		return false;
	}

	@Override
	public void run() {
		// Runs through the same path as an event-driven invocation, passing no event.
		this.runWithEvent(null);
	}

	@Override
	public void runWithEvent(ActionEvent event) {
		try {
			// If the dialog is cancelled, name and template ID become null, so
			// createTestFromTemplate returns null and nothing is selected or opened.
			X_populateNameAndSelectTemplateID();
			IApplicationItem item = null;
			if (m_containerNode != null) {
				item = createTestFromTemplate(m_name, m_templateID, m_containerNode.getID(), m_tree);
			}

			if (item != null) {
				// select the newly created resource
				m_tree.setSelectedNode(item.getID(), false);

				// open an editor on it
				final OpenAction action = (OpenAction) CommonActionFactory.getInstance().createAction("OPEN", m_tree); //$NON-NLS-1
				action.openEditor(item);
			}
		} catch (ApplicationModelException e1) {
			GeneralGUIUtils.showError("Unable to create new Test:"
					+ e1.getMessage(), m_tree);
		}
	}

	/**
	 * Returns null without touching the model when any argument is null; otherwise serialises the
	 * template into an XML config and restores that config into a freshly created test resource.
	 */
	public static IApplicationItem createTestFromTemplate(String testName, String templateID, String containerNodeID, ComponentTree tree) throws ApplicationModelException {
		if (testName != null && templateID != null && containerNodeID != null) {
			IApplicationModel model = tree.getApplicationModel();

			EditableResource er = model.getEditableResource(templateID);
			Config config = new SimpleXMLConfig();
			er.saveState(config);

			EditableResource testER = EditableResourceManager.getInstance().getFactory("test_resource").create(tree.getProject());
			// Replaces the template's ID in the copied state with the new resource's ID, so the
			// restored test keeps its own identity.
			config.set("id", testER.getID());
			testER.restoreState(config, ResourceDeserialisationContext.createDefaultContext());

			// The new test is added under the container with the user-given name, and the added
			// item is returned.
			return model.addItem(containerNodeID, testName, testER);
		}
		return null;
	}

	/**
	 * In operation scope, templates referenced by that operation are enough; otherwise, or when it
	 * references none, it falls back to templates outside any operation.
	 */
	private boolean X_containsTemplates() {
		if (X_isDirectOperationScope()) {
			List<String> templates = m_tree.getApplicationModel().getReferencesOfType(m_operationNode.getID(), "test_template_resource");
			if (templates.size() == 0) {
				return X_hasTemplatesInOpenScope();
			} else {
				return true;
			}
		} else {
			return X_hasTemplatesInOpenScope();
		} 
	}

	/**
	 * Returns true at the first template with no operation ancestor; for example, if the only two
	 * templates both sit under operations, the loop finishes and false is returned.
	 */
	private boolean X_hasTemplatesInOpenScope() {
		List<IComponentNode> childrenOfItemType = ComponentTreeUtils.getDescendantsOfItemType(m_tree.getModel().getRootComponent(), "test_template_resource");
		if (childrenOfItemType.size() == 0) {
			return false;
		} else {
			for (IComponentNode child : childrenOfItemType) {
				IComponentNode opAncestor = ComponentTreeUtils.getAncestorOrSelfOfItemType(child, "operation_resource");
				if (opAncestor == null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The template folder is looked up under the operation, else the testable component, else the
	 * grouping node; if no folder is found the dialog is skipped and the name and ID keep their
	 * earlier values.
	 */
	private void X_populateNameAndSelectTemplateID() {
		IComponentNode templateVF = null;
		if (m_operationNode != null) {
			templateVF = ComponentTreeUtils.getChildVirtualFolderOfItemType(m_operationNode, "test_template_resource");
		} else if (m_testableComponentNode != null) {
			templateVF = ComponentTreeUtils.getChildVirtualFolderOfItemType(m_testableComponentNode, "test_template_resource");
		} else {
			templateVF = ComponentTreeUtils.getChildVirtualFolderOfItemType(m_groupingNode, "test_template_resource");
		}

		if (templateVF != null) {
			List<FilterModel> filters = X_getFilters();

			final Window parent = GeneralGUIUtils.getWindowForParent(m_tree);
			ResourceSelector.Builder b = new ResourceSelector.Builder(parent, m_tree.getProject(), m_tree.getUnfilteredModel());
			b.stateModel(m_tree.getTreeStateModel());
			b.filters(filters);
			b.selectableTypes(S_selectionTypes);
			b.icon(ICON_PATH);
			b.selection(m_selectedNode.getID());
			b.showNames(true);
			ResourceSelector rs = b.build();

			rs.setVisible(true);

			if (!rs.wasCancelled()) {
				// Only the first selected element is used as the template.
				m_templateID = ((IComponentNode)rs.getSelection().getFirstElement()).getID();
				m_name =rs.getNameText();
			} else {
				m_templateID = null;
				m_name = null;
			}
		}
	}

	/**
	 * Combines a root filter on the logical model root, an ID filter built from operation IDs, and
	 * a filter that removes branches based on the template type.
	 */
	private List<FilterModel> X_getFilters() {
		List<FilterModel> filters = new ArrayList<FilterModel>();
		filters.add(FilterModelFactory.createRootFilter(ApplicationModelRoot.LOGICAL.getRootID()));
		List<String> operationIDs = X_getOperationIDs();
		if (X_isDirectOperationScope()) {
			// Removes the operation in scope from the ID list, so that list covers only other
			// operations.
			operationIDs.remove(m_operationNode.getID());
		}
		filters.add(FilterModelFactory.createIDFilter(false, operationIDs));
		filters.add(FilterModelFactory.createBranchRemovingFilter(S_selectionTypes));
		return filters;
	}

	/**
	 * Gathers the ID of every operation item in the application model, in the model's iteration
	 * order.
	 */
	private List<String> X_getOperationIDs() {
		List<String> ret = new ArrayList<String>();
		for (IApplicationItem operationItem : m_tree.getApplicationModel().getItemsOfType("operation_resource")) {
			ret.add(operationItem.getID());
		}
		return ret;
	}

}
