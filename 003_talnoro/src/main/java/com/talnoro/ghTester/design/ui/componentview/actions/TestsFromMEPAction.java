/*
 * Builds an action that opens the create-tests wizard for the operation that holds the current
 * tree selection. The constructor reads the selection once. It finds the nearest operation node
 * and the nearest grouping-or-operation node, then loads the operation's definition from the
 * application model. The action is enabled only when that definition exists and its first test
 * endpoint getter is populated. runWithEvent passes the tree's models, the operation item and the
 * container ID into a CreateTestsWizard and shows it in a centred dialog.
 */
package com.talnoro.ghTester.design.ui.componentview.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPPropertiesUtils;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.component.model.testgeneration.wizard.CreateTestsWizard;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardDialog;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.ImageIcon;

/**
 * A direct invocation on an <i>operation</i> to generate populated standard test(s).
 *
 */
public class TestsFromMEPAction extends Action {

    private final ComponentTree m_tree;
    private final IComponentNode m_operationNode;
    private final IComponentNode m_containerNode;

    private static final String ID = "com.talnoro.ghTester.design.ui.componentview.actions.generatetestsfrommep";

	private Recordable m_operationDefinition;
    private final Project m_project;
    private boolean generateContractTests = false;

	public TestsFromMEPAction(Project project, ComponentTree tree) {

        m_project = project;
		m_tree = tree;

        // The selection is read only here, so later selection changes do not retarget an action
        // that has already been built.
        IComponentNode selectedNode = (IComponentNode) m_tree.getSelectionPath().getLastPathComponent();

        m_operationNode = ComponentTreeUtils.getAncestorOrSelfOfItemType(selectedNode, "operation_resource");
        // Either item type matches, so when no grouping lies nearer the container is the operation
        // itself; it is therefore found whenever m_operationNode is found.
        m_containerNode = ComponentTreeUtils.getAncestorOrSelfOfItemType(selectedNode, "grouping_resource", "operation_resource");

		setId(ID);
		setText(GHMessages.TestsFromMEPAction_usingMEP);

		ImageIcon icon = GeneralGUIUtils.getIcon(EditableResourceManagerUtils
				.getDefaultIconURL("test_resource"));
		setImageDescriptor(ImageDescriptor.createFromImage(icon.getImage()));
		
		// With no operation node the definition stays null, and X_getEnabledState then reports
		// disabled.
		if (m_operationNode != null) {
		    m_operationDefinition = (Recordable) m_tree.getApplicationModel().getEditableResource(m_operationNode.getID());
		}

		// The tooltip explains a disabled action by pointing the user at a containing operation.
		boolean enabled = X_getEnabledState();

		setEnabled(enabled);
		if (enabled) {
            setToolTipText(GHMessages.TestsFromMEPAction_createMEP);
        } else {
            setToolTipText(GHMessages.TestsFromMEPAction_containingOperation);
        }

        setGuideAccessibleName("testsfrommep");
	}

	private boolean X_getEnabledState() {

		if( m_operationDefinition == null ) {
			return false;
		}
		final MEPProperties props = m_operationDefinition.getProperties();

		// Only the endpoint getter at index 0 is checked; a populated getter there is enough to
		// enable the action.
		return MEPPropertiesUtils.isPopulated(props.getTestEndpointGetter(0));
	}

	/**
	 * Intentionally empty, so invoking run() opens no wizard.
	 */
	@Override
    public void run() {
		// all work is done in runWithEvent
	}

	@Override
    public void runWithEvent(ActionEvent e) {
	    final IApplicationModel model = m_tree.getApplicationModel();
        // Depends on the enabled state: both nodes are non-null only when an operation was found
        // at construction.
        final IApplicationItem operationItem = model.getItem( m_operationNode.getID() );

		final CreateTestsWizard wizard = new CreateTestsWizard(m_tree.getWorkbenchWindow(),
		                                                       m_project,
		                                                       m_tree.getUnfilteredModel(),
		                                                       model,
				                                               operationItem,
				                                               m_containerNode.getID(),
                                                               WorkspaceSettings.getInstance(),
                                                               generateContractTests);

		// The title is filled with the operation type's display name and the operation node's
		// name.
		final WizardDialog wdialog = new WizardDialog(m_tree,
		                                              MessageFormat.format(GHMessages.TestsFromMEPAction_createTests,
		                                                                   EditableResourceManagerUtils.getDefaultDisplayType("operation_resource"),
		                                                                   m_operationNode.getName()),
		                                              wizard);
		GeneralGUIUtils.centreOnScreen(wdialog);
		wdialog.setSize(650, 520);
		wdialog.setVisible(true);

	}

    /**
     * Set this before runWithEvent, because the flag is read only when the wizard is constructed
     * there.
     */
    protected void generateContractTests(boolean generateContractTests) {
	    this.generateContractTests = generateContractTests;
	}
}
