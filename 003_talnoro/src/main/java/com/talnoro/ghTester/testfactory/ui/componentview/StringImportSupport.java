package com.talnoro.ghTester.testfactory.ui.componentview;

import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.transfer.ComponentTreeTransferHandler;
import com.talnoro.ghTester.component.ui.transfer.ComponentTreeTransferUtils;
import com.talnoro.ghTester.design.ui.componentview.actions.TestFromMEPAction;
import com.talnoro.ghTester.design.ui.componentview.actions.TestFromTemplateAction;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.utils.FileUtilities;

import java.awt.Frame;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * Handles plain text dropped or pasted onto the component tree. Each non-blank line describes one
 * new test, and its tab-separated fields choose where the test goes. "test" goes under the drop
 * target. "operation\ttest" goes under that operation of the enclosing service component.
 * "component\toperation\ttest" goes under that operation wherever it is in the project.
 */
class StringImportSupport extends ComponentTreeTransferHandler.ImportSupport {

    public static final ComponentTreeTransferHandler.ImportSupport INSTANCE = new StringImportSupport();

    private StringImportSupport() {
        super(DataFlavor.stringFlavor);
    }


    @Override
    public boolean doImport(final int lastExportAction, final TransferHandler.TransferSupport support) {

        final List<String> pasteErrors = new ArrayList<String>();
        // The transfer component is assumed to be a ComponentTree; any other component fails the
        // cast.
        final ComponentTree tree = (ComponentTree) support.getComponent();

        final List<NewTest> paths = X_getNewNodePaths(support, tree, pasteErrors);

        final Iterator<NewTest> it = paths.iterator();
        // The operation definition passed to the dialog survives only if every new test has the
        // same non-null operation ID as the first. For example, "opA\tt1" and "opA\tt2" keep opA,
        // but adding "t3" dropped on a container with no shared operation makes it null.
        AbstractTestableDefinition operationDef = null;
        String operationDefID = null;
        if(it.hasNext()){
            operationDef = it.next().m_associatedOperationDef;
            if(operationDef != null){
                operationDefID = operationDef.getID();
            }
        }

        while(it.hasNext()){
            final NewTest next = it.next();
            String nextDefID = null;
            if(next.m_associatedOperationDef != null){
                nextDefID = next.m_associatedOperationDef.getID();
            }

            if(nextDefID == null || (nextDefID != null && !nextDefID.equals(operationDefID))){
                operationDef = null;
            }
        }

        String selected = null;
        if(!paths.isEmpty()){
            final MessageFieldNodeSettings settings = WorkspaceSettings.getInstance();

            final PasteTextOptionDialog dialog = new PasteTextOptionDialog(paths,
                    (Frame) SwingUtilities.getAncestorOfClass(Frame.class, tree), tree,
                    operationDef,
                    settings);
            dialog.showDialog();
            selected = dialog.getSelected();

            // paths is non-empty here, so the first next() cannot fail. Only the first line
            // creates a real test, using the chosen option. Every other line is added to its own
            // container, under its own name, as an entry carrying that new test's ID and type.
            final Iterator<NewTest> iter = paths.iterator();
            NewTest next = iter.next();
            final IApplicationItem newTest = X_createNewTest(selected, dialog.getSelectedTemplateID(), tree, next, dialog.getStartSettings(), dialog.getEndSettings(), dialog.getStartSchemaProperties(), dialog.getEndSchmeaProperties());
            // If creation failed or the option was not recognised, no further entries are added.
            if(newTest != null){
                while(iter.hasNext()){
                    next = iter.next();
                    ComponentTreeTransferUtils.addItem(tree, next.m_containerID, newTest.getID(), newTest.getType(), next.m_test);
                }
            }
        }



        // Errors are printed and false is returned when no line was usable, or when the dialog
        // yielded a selection. If lines were usable but the selection is null, the errors are
        // dropped and true is returned.
        if(!pasteErrors.isEmpty() && ((!paths.isEmpty() && selected != null) || paths.isEmpty())){
            //there were errors so display
            for (final String error : pasteErrors) {
                System.err.println(error);
            }
            return false;
        }

        return true;
    }


    /**
     * Turns each valid line into a NewTest holding its name, which is always the last field, its
     * container ID and, where known, its operation definition. Invalid lines add to errors, except
     * blank ones, which are skipped without a message.
     */
    private List<NewTest> X_getNewNodePaths(final TransferHandler.TransferSupport support, final ComponentTree tree, final List<String> errors) {
        final List<NewTest> ret = new ArrayList<NewTest>();

        final IComponentNode containerNode = X_getContainerNode(support, tree);
        // This is looked up once for all lines. It is null when the drop target has no service
        // component at or above it, which makes every two-field line fail.
        final IComponentNode currentSvrComp = ComponentTreeUtils.getAncestorOrSelfOfItemType(containerNode, "service_component_resource");


        for (final String line : X_getLines(support)) {
            if(X_isValidPath(line, errors)){
                final String[] split = line.split("\t");
                final NewTest path = new NewTest(split[split.length-1]);
                switch (split.length) {
                case 1:
                    // A one-field test goes straight under the container node. An operation is
                    // attached only when getSharedOperationNode finds one for it.
                    path.m_containerID = containerNode.getID();
                    // if the container node is a shared ancestor then we can
                    // find it out point to its definition
                    final IComponentNode currentOper = ComponentTreeUtils.getSharedOperationNode(Collections.singletonList(containerNode));
                    if(currentOper != null){
                        path.m_associatedOperationDef = (AbstractTestableDefinition) tree.getApplicationModel().getEditableResource(currentOper.getID());
                    }

                    ret.add(path);
                    break;
                case 2:
                    if(currentSvrComp != null){
                        // The operation is matched by name among the service component's operation
                        // children, and it becomes the container.
                        final AbstractTestableDefinition operation = X_getOperation(tree, currentSvrComp, split[0]);
                        if(operation != null){
                            path.m_associatedOperationDef = operation;
                            path.m_containerID = operation.getID();
                            ret.add(path);
                        }else{
                            errors.add("Could not create a test for the line '" + line + "'. The operation('" + split[0] + "') could not be found.");
                        }
                    }else{
                        errors.add("Could not create a test for the line '" + line + "', please select the service component that this test should be created under.");
                    }

                    break;


                case 3:
                    // The component and operation are searched project-wide, so the drop target
                    // plays no part here.
                    final AbstractTestableDefinition operation = X_findOperation(split[0], split[1], tree);
                    if(operation != null){
                        path.m_associatedOperationDef = operation;
                        path.m_containerID = operation.getID();
                        ret.add(path);
                    }else{
                        errors.add("Could not create a test for the line '" + line + "'. The service component('" + split[0] + "') and/or operation('" + split[1] + "') could not be found.");
                    }
                    break;

                default:
                    break;
                }

            }
        }

        return ret;
    }

    /**
     * Get the node to insert children into.
     * @param support The transfer support.
     * @param tree The tree.
     * @return The container for the incoming children.
     */
    private IComponentNode X_getContainerNode(final TransferHandler.TransferSupport support, final ComponentTree tree) {
        IComponentNode targetNode = ComponentTreeTransferUtils.getTargetNode(support, tree);
        // Dropping on a leaf targets its parent. If the resulting node is virtual, the target
        // moves one more step up, so at most two levels are climbed.
        if(targetNode.getComponentNodeType().isLeaf()){
            targetNode = targetNode.getParent();
        }
        if(targetNode.getComponentNodeType().isVirutal()){
            targetNode = targetNode.getParent();
        }

        return targetNode;

    }

    /**
     * Find an operation by name on the given node.
     * @param tree Tree containing node.
     * @param currentSvrComp Node to find operation on
     * @param operName the operation name to find.
     * @return The operation, 'null' if the operation can not be found.
     */
    private AbstractTestableDefinition X_getOperation(final ComponentTree tree, final IComponentNode currentSvrComp, final String operName) {
        // If several children share the name, the last one found wins.
        AbstractTestableDefinition operation = null;
        for (final IComponentNode child : ComponentTreeUtils.getChildrenOfItemType(currentSvrComp, "operation_resource")) {
            if(child.getName().equals(operName)){
                operation = (AbstractTestableDefinition) tree.getApplicationModel().getEditableResource(child.getID());
            }
        }
        return operation;
    }

    /**
     * Get the lines to be imported.
     *
     * @param support Support object.
     * @return The lines, empty if there are none or the data could not be read.
     */
    private String[] X_getLines(final TransferHandler.TransferSupport support) {
        String stringData;
        try {
            // Lines are split on "\n" only, and trailing empty lines vanish in the split. Read
            // failures are printed and yield no lines.
            stringData = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
            return stringData.split("\n");
        } catch (final UnsupportedFlavorException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return new String[0];
    }

    /**
     * Find an operation(anywhere in the project)
     * @param svrCompName The service component name.
     * @param operName The operation name
     * @param tree Tree used to access the model.
     * @return The operation if successfully found, 'null' otherwise
     */
    private AbstractTestableDefinition X_findOperation(final String svrCompName, final String operName, final ComponentTree tree) {
        final IApplicationModel model = tree.getApplicationModel();
        final Collection<IApplicationItem> operationItems = model.getItemsOfType("operation_resource");
        for (final IApplicationItem operation : operationItems) {
            // The first operation with this name whose parent is a service component of the given
            // name is returned.
            if(operation.getName().equals(operName)){
                final IApplicationItem parent = operation.getParent();
                if(parent.getType().equals("service_component_resource") && parent.getName().equals(svrCompName)){
                    return (AbstractTestableDefinition) model.getEditableResource(operation.getID());
                }
            }
        }
        return null;
    }

    /**
     * Check if a path in valid, if it is not then errors will be added to the 'errors' list.
     * @param line To check.
     * @param errors Collection to add error messages too.
     * @return 'true' if the path is valid.
     */
    private boolean X_isValidPath(final String line, final List<String> errors) {
        if(line.equals("")){
            //return false but without reporting any errors
            return false;
        }else if(!FileUtilities.isValidFileName(line, true)){
            errors.add("Could not create a test for the line '" + line + "' as it contained one or more of the following illegal characters: \\/:.*?&\"<>|");
            return false;
        }else{
            // At most three fields are allowed and none may be empty. A leading or doubled tab
            // produces an empty field.
            final String[] split = line.split("\t");
            if(split.length > 3){
                errors.add("Could not create a test for the line '" + line + "' as it was not in the correct format.");
                return false;
            }else if(Arrays.asList(split).contains("")){
                errors.add("Could not create a test for the line '" + line + "' as blank names are not valid.");
                return false;
            }
        }
        return true;
    }

    /**
     * A mutable holder filled in by X_getNewNodePaths. The container ID stays "" until a case
     * assigns it.
     */
    static class NewTest {

        public NewTest(final String test) {
            m_test = test;
        }

        public String m_containerID = "";
        public String m_test= "";

        public AbstractTestableDefinition m_associatedOperationDef = null;
    }

    /**
     * Create a new test of the specified type.
     * @param createOption The kind of test to create: "emptytests", "frommep" or "fromtemplate".
     * @param templateID The template that the test is based upon.
     * @param tree Model tree.
     * @param path The test to create, with its container and associated operation.
     * @param starterSettings If the frommep option is specified, these control the generation of the request.
     * @param receiverSettings If the frommep option is specified, these control the generation of the request.
     * @param starterSchemaProperties If the frommep option is specified, these control the generation of the request.
     * @param receiverSchemaProperties If the frommep option is specified, these control the generation of the request.
     * @return The added item, 'null' there was an error.
     */
    private IApplicationItem X_createNewTest(final String createOption, final String templateID, final ComponentTree tree, final NewTest path, final MessageFieldNodeSettings starterSettings, final MessageFieldNodeSettings receiverSettings, final SchemaProperties starterSchemaProperties, final SchemaProperties receiverSchemaProperties) {

        // Option strings are matched exactly, and null or any other value creates nothing and
        // returns null.
        if ("emptytests".equals(createOption)) {
            return X_createNewEmptyTest(path, tree, path.m_containerID);
        } else if ("frommep".equals(createOption)) {
            return X_createNewTestFromMEP(tree, path.m_test, path.m_containerID, path.m_associatedOperationDef, starterSettings, receiverSettings, starterSchemaProperties, receiverSchemaProperties);
        } else if ("fromtemplate".equals(createOption)) {
            return X_createNewTestFromTemplate(path.m_test, templateID, path.m_containerID, tree);
        }

        return null;
    }

    /**
     * Create a empty test resource.
     * @param path the path of the test
     * @param tree tree to access the model.
     * @param containerNodeID The node to add the test to as a child.
     * @return The added test resources, null if it could not be added.
     */
    private IApplicationItem X_createNewEmptyTest(final NewTest path, final ComponentTree tree, final String containerNodeID) {
        try {
            // Model errors are printed and turned into null, which makes doImport skip the
            // remaining lines.
            final IApplicationItem addItem = tree.getApplicationModel().addItem(containerNodeID, path.m_test, "test_resource");
            return addItem;
        } catch (final ApplicationModelException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Create a test resource from a default message for a message-exchange pattern.
     * @param tree The testing tree.
     * @param name The name for the test.
     * @param containerNodeID The container for the test.
     * @param operationDefinition The operation definition the test is being created from.
     * @param starterSettings to to help the generation of a test.
     * @param receiverSettings to to help the generation of a test.
     * @param starterSchemaProperties to to help the generation of a test.
     * @param receiverSchemaProperties to to help the generation of a test.
     * @return The created test.
     */
    private IApplicationItem X_createNewTestFromMEP(final ComponentTree tree, final String name, final String containerNodeID,
                                                final AbstractTestableDefinition operationDefinition,
                                                final MessageFieldNodeSettings starterSettings,
                                                final MessageFieldNodeSettings receiverSettings,
                                                final SchemaProperties starterSchemaProperties,
                                                final SchemaProperties receiverSchemaProperties) {

        return TestFromMEPAction.createTestFromMEP(tree,
                containerNodeID,
                name,"test_resource",
                operationDefinition,
                tree.getProject(),
                starterSettings,
                receiverSettings,
                starterSchemaProperties,
                receiverSchemaProperties);

    }

    /**
     * Create a test from template right in the tree
     * @param name The name of the test to create.
     * @param templateId the template that the test will be based upon.
     * @param containerNodeID The container to add the test too.
     * @param tree The tree to modify the application model in.
     * @return The test that is created, 'null' if it could not be created.
     */
    private IApplicationItem X_createNewTestFromTemplate(final String name, final String templateId, final String containerNodeID, final ComponentTree tree) {
        try {
            return TestFromTemplateAction.createTestFromTemplate(name, templateId, containerNodeID, tree);
        } catch (final ApplicationModelException e) {
            e.printStackTrace();
        }
        return null;
    }

}
