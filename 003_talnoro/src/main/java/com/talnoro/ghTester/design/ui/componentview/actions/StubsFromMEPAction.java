/*
 * Adds a menu action that opens the create-stubs wizard for the operation in the component tree's
 * current selection. The constructor finds the operation and its container from the selected node
 * and loads the operation's definition. It enables the action only when that definition has a
 * populated stub endpoint. runWithEvent then builds the wizard and its dialog from the nodes found
 * at construction. The image is always the stub icon, because the overridden setImageDescriptor
 * ignores its argument.
 */
package com.talnoro.ghTester.design.ui.componentview.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPPropertiesUtils;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.component.model.testgeneration.wizard.CreateStubsWizard;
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

public class StubsFromMEPAction  extends Action {

    private final ComponentTree tree;
    private final Project project;
    private final IComponentNode operationNode;
    private final IComponentNode containerNode;
    /**
     * Null when no operation ancestor exists, which keeps the action disabled.
     */
    private Recordable operationDefinition;

    private static final String ID = "com.talnoro.ghTester.design.ui.componentview.actions.generatestubsfrommep";

    public StubsFromMEPAction(Project project, ComponentTree tree) {
        this.tree = tree;
        this.project = project;

        // Requires a current selection in the tree. The nodes are found once here and never
        // refreshed afterwards.
        IComponentNode selectedNode = (IComponentNode) tree.getSelectionPath().getLastPathComponent();
        this.operationNode = ComponentTreeUtils.getAncestorOrSelfOfItemType(selectedNode, "operation_resource");
        // Nearest grouping or operation node at or above the selection. Its ID is passed to the
        // wizard as the target container.
        this.containerNode = ComponentTreeUtils.getAncestorOrSelfOfItemType(selectedNode, "grouping_resource", "operation_resource");

        setId(ID);
        this.setText(GHMessages.StubsFromMEPAction_usingMEP);
        // The icon built here is replaced by the override below, which always installs the stub
        // icon.
        ImageIcon icon = GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL("test_resource"));
        this.setImageDescriptor(ImageDescriptor.createFromImage(icon.getImage()));

        if (operationNode != null) {
            operationDefinition = (Recordable) tree.getApplicationModel().getEditableResource(operationNode.getID());
        }

        boolean enabled = getEnabledState();
        this.setEnabled(enabled);

        if (enabled) {
            this.setToolTipText(GHMessages.TestsFromMEPAction_createMEPStub);
        } else {
            this.setToolTipText(GHMessages.TestsFromMEPAction_containingOperation);
        }

        this.setGuideAccessibleName("stubsfrommep");
    }

    @Override
    public void setImageDescriptor(ImageDescriptor newImage) {
        ImageIcon icon = GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL("stub_resource"));
        super.setImageDescriptor(ImageDescriptor.createFromImage(icon.getImage()));
    }

    @Override
    public void run() {
    }

    @Override
    public void runWithEvent(ActionEvent event) {
        // Dereferences operationNode and containerNode, so this relies on the action being
        // enabled, which requires an operation to have been found.
        IApplicationModel model = tree.getApplicationModel();
        IApplicationItem operationItem = model.getItem(operationNode.getID());
        CreateStubsWizard wizard = new CreateStubsWizard(tree.getWorkbenchWindow(), this.project, tree.getUnfilteredModel(), model, operationItem, containerNode.getID(), WorkspaceSettings.getInstance(), this.tree);
        WizardDialog wdialog = new WizardDialog(tree, MessageFormat.format(GHMessages.TestsFromMEPAction_createStubs, EditableResourceManagerUtils.getDefaultDisplayType("operation_resource"), operationNode.getName()), wizard);

        GeneralGUIUtils.centreOnScreen(wdialog);
        // Fixed dialog size in pixels: 650 wide and 520 high.
        wdialog.setSize(650, 520);
        wdialog.setVisible(true);
    }

    /**
     * Only the first stub endpoint getter, at index 0, is checked.
     */
    private boolean getEnabledState() {
        if (operationDefinition == null) {
            return false;
        }
        MEPProperties props = operationDefinition.getProperties();

        return MEPPropertiesUtils.isPopulated(props.getStubEndpointGetter(0));
    }
}
