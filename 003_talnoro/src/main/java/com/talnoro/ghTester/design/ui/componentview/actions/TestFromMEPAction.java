/*
 * Creates a test, test template or stub resource from an operation's MEP properties and adds it to
 * the application model. The constructor reads the tree selection once to find the operation and
 * its container. runWithEvent then asks for a name and start/end message options through
 * getUserInput, and passes them to createTestFromMEP. createTestFromMEP builds a populator, fills
 * a new resource from the operation's properties, and adds the resource under the container. The
 * input fields are shared state: getUserInput writes them and runWithEvent reads them, so
 * getUserInput must run first. The static createTestFromMEP and getEnabledState methods also serve
 * callers that have no action instance.
 */
package com.talnoro.ghTester.design.ui.componentview.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPPropertiesUtils;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.component.model.testgeneration.MessageActionPopulator;
import com.talnoro.ghTester.component.model.testgeneration.PopulatorBuilder;
import com.talnoro.ghTester.component.ui.CommonActionFactory;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.actions.OpenAction;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.StubProperties;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.SchemaBasedMessageNodeSettings;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.utils.genericGUI.AdvancedNewItemDialog;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.NewItemDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;

public class TestFromMEPAction extends Action {

    private final ComponentTree tree;
    private static final String ID = "com.talnoro.ghTester.design.ui.componentview.actions.generatetestfrommep";
    private final IComponentNode containerNode;
    private final IComponentNode operationNode;
    private final Project project;
    private AbstractTestableDefinition operationDefinition;
    /**
     * Decides both the kind of resource created and which endpoint check enables the action.
     * stub_resource, test_resource and test_template_resource each get their own handling.
     */
    private final String resourceType;

    /**
     * These four settings and name are filled by getUserInput once the dialog closes, and stay
     * null if it was cancelled.
     */
    private MessageFieldNodeSettings startSettings;
    private MessageFieldNodeSettings endSettings;
    private SchemaProperties startSchemaProps;
    private SchemaProperties endSchemaProps;

    /**
     * Null means no resource should be created.
     */
    private String name;

    public TestFromMEPAction(Project project, ComponentTree tree, String resourceType) {
        this.project = project;
        this.tree = tree;
        this.resourceType = resourceType;

        IComponentNode selectedNode = (IComponentNode) tree.getSelectionPath().getLastPathComponent();
        this.operationNode = ComponentTreeUtils.getAncestorOrSelfOfItemType(selectedNode, "operation_resource");
        this.containerNode = ComponentTreeUtils.getAncestorOrSelfOfItemType(selectedNode, "grouping_resource", "operation_resource");

        setId(ID);

        String displayType = EditableResourceManagerUtils.getDefaultDisplayType(resourceType);

        // Any type other than stub or test template gets the test label.
        if (resourceType.equals("stub_resource")) {
            this.setText(GHMessages.TestFromMEPAction_stubUsingMEP);
        } else if (resourceType.equals("test_template_resource")) {
            this.setText(GHMessages.TestFromMEPAction_testTemplateUsingMEP);
        } else {
            this.setText(GHMessages.TestFromMEPAction_testUsingMEP);
        }

        ImageIcon icon = GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL(resourceType));
        this.setImageDescriptor(ImageDescriptor.createFromImage(icon.getImage()));

        // The cast requires the operation's editable resource to be an AbstractTestableDefinition.
        if (operationNode != null) {
            operationDefinition = (AbstractTestableDefinition) tree.getApplicationModel().getEditableResource(operationNode.getID());
        }

        // Disabled when no operation is found, or when its first endpoint for the requested kind
        // is not populated.
        boolean enabled = getEnabledState(operationDefinition, resourceType);
        this.setEnabled(enabled);

        if (enabled) {
            this.setToolTipText(MessageFormat.format(GHMessages.TestFromMEPAction_createAMEP, displayType));
        } else {
            this.setToolTipText(GHMessages.TestFromMEPAction_containingOperation);
        }
    }

    @Override
    public void run() {
        // Menu and event calls share one path; the event itself is never read.
        runWithEvent(null);
    }

    @Override
    public void runWithEvent(ActionEvent event) {

        try {
            // Shows the naming and options dialog. A cancel leaves name null, so nothing is
            // created.
            getUserInput();

            if (this.name != null) {
                IApplicationItem testingResourceItem = createTestFromMEP(this, tree, containerNode.getID(), this.name, resourceType,
                                                                        operationDefinition,
                                                                        project,
                                                                        startSettings,
                                                                        endSettings,
                                                                        startSchemaProps,
                                                                        endSchemaProps);
                // A null item skips selecting, opening and saving.
                if (testingResourceItem != null) {
                    this.tree.setSelectedNode(testingResourceItem.getID(), false);

                    ((OpenAction)CommonActionFactory.getInstance().createAction("OPEN", this.tree)).openEditor(testingResourceItem);

                    // The save goes through the workspace editor found by the new item's ID, after
                    // openEditor has run for that item.
                    ResourceViewerUtils.findWorkspaceEditor(testingResourceItem.getID()).doSave();
                }
            }
        } catch (ApplicationModelException e1) {
            GeneralGUIUtils.showError(MessageFormat.format(GHMessages.TestFromMEPAction_ErrorMessage, e1.getMessage()), this.tree);
        }
    }

    /**
     * Delegates with a null action, so the static buildPopulator is used and the contract-test
     * flag is honoured. An ApplicationModelException is shown in an error dialog parented to tree,
     * and null is returned instead of throwing.
     */
    public static IApplicationItem createTestFromMEP(Component tree, String id, String name, String resourceType, AbstractTestableDefinition operationDefinition,
            Project project, MessageFieldNodeSettings startSettings, MessageFieldNodeSettings endSettings,
            SchemaProperties startSchemaProps, SchemaProperties endSchemaProps,
            boolean... generateContractTests) {
        try {
            return createTestFromMEP(null, tree, id, name, resourceType, operationDefinition, project, startSettings, endSettings, startSchemaProps, endSchemaProps, generateContractTests);
        } catch (ApplicationModelException e) {
            GeneralGUIUtils.showError(MessageFormat.format(GHMessages.TestFromMEPAction_ErrorMessage, e.getMessage()), tree);
            return null;
        }
    }

    /**
     * Builds a fresh resource of resourceType, fills it from the operation's properties, then adds
     * it under containerNodeID with the given name. Only generateContractTests[0] is read; any
     * further values are ignored.
     */
    public static IApplicationItem createTestFromMEP(TestFromMEPAction testFromMEPAction, Component parent, String containerNodeID, String name, String resourceType, AbstractTestableDefinition operationDefinition,
            Project project, MessageFieldNodeSettings startSettings, MessageFieldNodeSettings endSettings,
            SchemaProperties startProps, SchemaProperties endProps, boolean... generateContractTests) throws ApplicationModelException {


        EditableResource resourceER = EditableResourceManager.getInstance().getFactory(resourceType).create(project);
        EditableMEPProperties props = operationDefinition.getProperties();
        // Migration is applied to the properties before the populator reads them.
        EditableMEPProperties.migrateToDynamicFormatters(project, props);

        MessageActionPopulator populator = null;

        // With an action instance, the overridable createPopulator is used. generateContractTests
        // is not forwarded on that path, so the builder never receives a contract-test setting
        // there.
        if (testFromMEPAction == null) {
            populator = buildPopulator(parent, operationDefinition, project, startSettings, endSettings, startProps, endProps, generateContractTests);
        } else {
            populator = testFromMEPAction.createPopulator(parent, operationDefinition, project, startSettings, endSettings, startProps, endProps);
        }

        if (resourceType.equals("stub_resource")) {
            StubDefinition stubDefinition = (StubDefinition) resourceER;

            // The contract validation option is set only for stubs, only when the first flag is
            // true, and before population.
            if (generateContractTests.length > 0 && generateContractTests[0]) {

                StubProperties stubProperties = stubDefinition.getProperties();

                stubProperties.setIncludeContractValidationOption(true);
            }

            populator.populateStubDefinition(stubDefinition, props, null);
        } else if (resourceType.equals("test_resource") ||
                   resourceType.equals("test_template_resource")) {
            populator.populateIntegrationTestDefinition((TestDefinition)resourceER, props, null);
        }

        IApplicationModel model = project.getApplicationModel();
        return model.addItem(containerNodeID, name, resourceER);
    }

    /**
     * Used only on the instance path, and subclasses can override it. By default it builds the
     * same populator as the static path.
     */
    protected MessageActionPopulator createPopulator(Component tree, AbstractTestableDefinition opDef,
            Project project, MessageFieldNodeSettings startSettings, MessageFieldNodeSettings endSettings,
            SchemaProperties startProps, SchemaProperties endProps,
            boolean... generateContractTests) {

        return buildPopulator(tree, opDef, project, startSettings, endSettings, startProps, endProps, generateContractTests);
    }

    private static MessageActionPopulator buildPopulator(Component tree, AbstractTestableDefinition opDef,
            Project project, MessageFieldNodeSettings startSettings, MessageFieldNodeSettings endSettings,
            SchemaProperties startProps, SchemaProperties endProps,
            boolean... generateContractTests) {
        PopulatorBuilder builder = new PopulatorBuilder(opDef);

        // An empty varargs array leaves the builder's contract-test setting untouched.
        if (generateContractTests.length > 0) {
            builder.generateContractTests(generateContractTests[0]);
        }

        builder.parent(tree);
        builder.startSettings(startSettings);
        builder.startProps(startProps);
        builder.endSettings(endSettings);
        builder.endProps(endProps);

        return builder.build();
    }

    /**
     * Resets all outputs first, so a cancelled dialog cannot leave values from an earlier run.
     */
    private void getUserInput() {
        this.startSettings = null;
        this.endSettings = null;
        this.startSchemaProps = null;
        this.endSchemaProps = null;
        this.name = null;

        String defaultDisplayType = EditableResourceManagerUtils.getDefaultDisplayType(resourceType);

        BannerPanel.BannerBuilder bb = new BannerPanel.BannerBuilder();
        bb.title(MessageFormat.format(GHMessages.TestFromMEPAction_createNew, defaultDisplayType));
        bb.text(MessageFormat.format(GHMessages.TestFromMEPAction_enterAName, defaultDisplayType));
        bb.iconPath(EditableResourceManagerUtils.getDefaultIconURL(resourceType));

        NewItemDialog.NewItemDialogBuilder b = new NewItemDialog.NewItemDialogBuilder(GHMessages.TestFromMEPAction_CreationDialogTitle);

        b.bannerBuilder(bb);
        // Names of same-type siblings in the container are given to the dialog as its filter.
        b.filter(getExistingNames());
        b.parent(this.tree);

        AdvancedNewItemDialog niDialog = new AdvancedNewItemDialog(b, GHMessages.TestFromMEPAction_OptionsButtonText);
        AdvancedOptionsDialog optionsDialog = new AdvancedOptionsDialog(project.getApplicationModel(),
                MEPPropertiesUtils.getMEPType(operationDefinition.getProperties()), niDialog);

        MessageFieldNodeSettings settings = WorkspaceSettings.getInstance();
        // Only the first payload's schema is looked up. It wraps the workspace settings that seed
        // the options dialog.
        Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(operationDefinition.getProperties().getPayload(0).getSchema());

        settings = new SchemaBasedMessageNodeSettings(settings, schema);
        optionsDialog.setValue(operationDefinition.getProperties(), settings);

        niDialog.setAdvancedDialog(optionsDialog);
        niDialog.setVisible(true);

        // The results are read after setVisible returns. Nothing is copied when the dialog was
        // cancelled.
        if (!niDialog.wasCancelled()) {
            this.startSchemaProps = optionsDialog.getStartSchemaProps();
            this.endSchemaProps = optionsDialog.getEndSchemaProps();
            this.startSettings = optionsDialog.getStartSettings();
            this.endSettings = optionsDialog.getEndSettings();
            this.name = niDialog.getNodeName();
        }
    }

    /**
     * Duplicate names among the children collapse into one entry in the set, and children of other
     * types are left out.
     */
    protected Set<String> getExistingNames() {

        Set<String> existingNames = new HashSet<String>();

        for (IComponentNode child : this.containerNode.getChildren()) {
            if (child.getType().equals(this.resourceType)) {
                existingNames.add(child.getName());
            }
        }
        return existingNames;
    }

    /**
     * Can be called without an action instance. Returns false without an operation, checks
     * endpoint index 0 of the test or stub kind, and returns true for any other resource type.
     */
    public static boolean getEnabledState(Recordable operationDefinition, String resourceType) {
        if (operationDefinition == null) {
            return false;
        }
        MEPProperties props = operationDefinition.getProperties();

        if (resourceType.equals("test_resource") || resourceType.equals("test_template_resource")) {
            return MEPPropertiesUtils.isPopulated(props.getTestEndpointGetter(0));
        } else if (resourceType.equals("stub_resource")) {
            return MEPPropertiesUtils.isPopulated(props.getStubEndpointGetter(0));
        }

        return true;
    }
}
