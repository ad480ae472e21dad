/*
 * Handles plain text pasted into the component tree by turning each line into a new test. doImport
 * parses the lines into NewTest entries, each naming a test and resolving its container and
 * operation either from the drop target or from tab-separated prefixes, and collects a message for
 * each bad line. It then asks the user through PasteTextOptionDialog how to create tests. It
 * creates one test for the first entry and passes each remaining entry to
 * ComponentTreeTransferUtils.addItem with that test's ID and type. There is no per-paste state
 * kept between calls, and errors go to standard error rather than the UI.
 */
package com.talnoro.ghTester.component.ui.transfer;

import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.transfer.ComponentTreeTransferHandler.ImportSupport;
import com.talnoro.ghTester.component.ui.transfer.ComponentTreeTransferHandler.NewTest;
import com.talnoro.ghTester.design.ui.componentview.actions.TestFromMEPAction;
import com.talnoro.ghTester.design.ui.componentview.actions.TestFromTemplateAction;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.schema.SchemaProperty;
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
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.TransferHandler.TransferSupport;

class StringImportSupport implements ImportSupport {
    
    /**
     * Holds no per-paste state, so one shared instance serves every paste.
     */
    private static final ImportSupport INSTANCE = new StringImportSupport();

    private StringImportSupport(){}
    
    public static final ImportSupport getInstance() {
        return INSTANCE;
    }
    
    @Override
    public DataFlavor getFlavor() {
        // Only plain string clipboard data is handled here.
        return DataFlavor.stringFlavor;
    }
    
    
    @Override
    public boolean doImport(final int lastExportAction, final TransferSupport support) {
        
        // Filled while lines are parsed and reported only at the end.
        final List<String> pasteErrors = new ArrayList<String>();
        
        final ComponentTree tree = (ComponentTree) support.getComponent();
        final List<NewTest> paths = X_getNewNodePaths(support, tree, pasteErrors);
        Iterator<NewTest> it = paths.iterator();
        AbstractTestableDefinition operationDef = null;
        String operationDefID = null;
        // The first entry's operation becomes the candidate shared operation.
        if (it.hasNext()) {
            operationDef = it.next().m_associatedOperationDef;
            
            if (operationDef != null) {
                operationDefID = operationDef.getID();
            }
        }
        // Do they all have the same operation?
        while (it.hasNext()) {
            NewTest next = it.next();
            String nextDefID = null;
            
            if (next.m_associatedOperationDef != null) {
                nextDefID = next.m_associatedOperationDef.getID();
            }
            
            // The condition reduces to nextDefID being non-null and equal to the first ID, so the
            // candidate survives only if every later entry has the same operation. For example,
            // operations A, A, B, or A then none, end with null, and once null it stays null.
            if ((nextDefID != null) && ((nextDefID == null) || nextDefID.equals(operationDefID))) {
                continue;
            }
            
            operationDef = null;
        }

        String selected = null;
        // When no line could be parsed, no dialog is shown.
        if(!paths.isEmpty()){
            MessageFieldNodeSettings settings = WorkspaceSettings.getInstance();
            // operationDef is null when entries differ, so the dialog then gets no single
            // operation to preload from.
            final PasteTextOptionDialog dialog = new PasteTextOptionDialog(paths, (Frame) SwingUtilities.getAncestorOfClass(Frame.class, tree), tree, operationDef, settings);
            dialog.showDialog();
            // Null when the user cancelled.
            selected = dialog.getSelected();
            
            Iterator<NewTest> iter = paths.iterator();
            NewTest next = iter.next();
            // Only the first entry gets a newly created test, using its own container and
            // operation even if operationDef was cleared. A null selection matches no option, so
            // nothing is created.
            IApplicationItem newTest = X_createNewTest(selected, dialog.getSelectedTemplateID(), tree, next, dialog.getStartSettings(), dialog.getEndSettings(), dialog.getStartSchemaProperties(), dialog.getEndSchmeaProperties());
            if (newTest != null){
	            // Each further entry goes to addItem with its own container and name and the first
	            // test's ID and type. This is skipped when creation failed or was cancelled.
	            while(iter.hasNext()){
	                next = iter.next();
	                ComponentTreeTransferUtils.addItem(tree, next.m_containerID, newTest.getID(), newTest.getType(), next.m_test);
	            }
            }
        }
        
        // Errors fail the import when no line parsed or when the user confirmed the dialog; after
        // a cancel they are dropped and true is returned. For example, two good lines and one bad
        // line with OK give false; the same lines with Cancel give true.
        if (!pasteErrors.isEmpty() && ((!paths.isEmpty() && selected != null) || paths.isEmpty())) {
            for (String error : pasteErrors) {
                System.err.println(error);
            }
            return false;
        }
        
        return true;
    }

    private List<NewTest> X_getNewNodePaths(
                    final TransferSupport support, 
                    final ComponentTree tree,
                    final List<String> errors) {
        List<NewTest> ret = new ArrayList<NewTest>();

        IComponentNode containerNode = X_getContainerNode(support, tree);
        // Null when the drop target is not inside a service component, which makes every two-field
        // line fail.
        IComponentNode currentSvrComp = ComponentTreeUtils.getAncestorOrSelfOfItemType(containerNode, "service_component_resource");
        String[] lines = X_getLines(support);
        for (String line : lines) {
            if (X_isValidPath(line, errors)) {
                String[] split = line.split("\t");
                // The last tab-separated field is always the test name; any earlier fields locate
                // its operation.
                final NewTest path = new NewTest(split[split.length - 1]);
                switch(split.length){
                    // A bare name goes into the drop container, tied to the operation that node
                    // belongs to, if there is one.
                    case 1:
                        path.m_containerID = containerNode.getID();
                        IComponentNode currentOper = ComponentTreeUtils.getSharedOperationNode(Collections.singletonList(containerNode));
                        if (currentOper != null) {
                            path.m_associatedOperationDef = 
                                (AbstractTestableDefinition) tree.getApplicationModel().getEditableResource(currentOper.getID());
                        }
                        ret.add(path);
                        break;
                    // Operation, tab, name: the operation is looked up by name under the current
                    // service component only.
                    case 2:
                        if (currentSvrComp != null) {
                            AbstractTestableDefinition operation = X_getOperation(tree, currentSvrComp, split[0]);
                            if (operation != null) {
                                path.m_associatedOperationDef = operation;
                                path.m_containerID = operation.getID();
                                ret.add(path);
                            } else {
                                errors.add("Could not create a test for the line '" + line + 
                                            "'. The operation('" + split[0] + 
                                    "') could not be found.");
                            }
                        } else {
                            errors.add("Could not create a test for the line '" + line + 
                                        "', please select the service " +
                            		    "component that this test should be " +
                            		    "created under.");
                        }
                        break;
                    // Component, tab, operation, tab, name: searched across the whole model,
                    // independent of the drop target.
                    case 3:
                        AbstractTestableDefinition operation = X_findOperation(split[0], split[1], tree);
                        if (operation != null) {
                            path.m_associatedOperationDef = operation;
                            path.m_containerID = operation.getID();
                            ret.add(path);
                        } else {
                            errors.add("Could not create a test for the line '" + line + 
                                        "'. The service component('" + split[0] +
                                        "') and/or operation('" + split[1] +
                                        "') could not be found.");
                        }
                        break;
                }
            }
        }
        
        return ret;
    }
    
    private IComponentNode X_getContainerNode(final TransferSupport support, final ComponentTree tree) {
        IComponentNode targetNode = ComponentTreeTransferUtils.getTargetNode(support, tree);
        // A leaf target climbs to its parent, then a virtual node climbs once more, so a leaf
        // under a virtual node resolves two levels up.
        if (targetNode.getComponentNodeType().isLeaf()) {
            targetNode = targetNode.getParent();
        }
        if (targetNode.getComponentNodeType().isVirutal()) {
            targetNode = targetNode.getParent();
        }
        return targetNode;
    }

    private AbstractTestableDefinition X_getOperation(
                    ComponentTree tree,
                    IComponentNode currentSvrComp, String operName) {
        AbstractTestableDefinition operation = null;
        // There is no break, so with duplicate operation names the last matching child wins; the
        // result is null when none matches.
        for (IComponentNode child : ComponentTreeUtils
                        .getChildrenOfItemType(currentSvrComp, "operation_resource")) {
            if (child.getName().equals(operName)) {
                operation = (AbstractTestableDefinition) tree.getApplicationModel().getEditableResource(child.getID());
            }
        }
        return operation;
    }

    /**
     * Gets all the new names from clipboard
     * @param support The transfer support holding the pasted text
     * @return New names from the clipboard.
     */
    private String[] X_getLines(final TransferSupport support) {
        try {
            String stringData = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
            // Splits on newline only, so a carriage return before it stays part of the line.
            return stringData.split("\n");
        } catch (UnsupportedFlavorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after a read failure; the empty array gives doImport no paths and no errors, so
        // it returns true.
        return new String[0];
    }

    private AbstractTestableDefinition X_findOperation(final String svrCompName, final String operName, final ComponentTree tree) {
       IApplicationModel model = tree.getApplicationModel();
       Collection<IApplicationItem> operationItems = model.getItemsOfType("operation_resource");
       // Returns the first operation with the given name whose parent is a service component of
       // the given name, else null.
       for (IApplicationItem operation : operationItems) {
           if (operation.getName().equals(operName)) {
               IApplicationItem parent = operation.getParent();
               if (parent.getType().equals("service_component_resource") &&
                   parent.getName().equals(svrCompName)) {
                   
                   return (AbstractTestableDefinition) model.getEditableResource(operation.getID());
               }
           }
       }
       
        return null;
     }

    /**
     * Test for valid paths (not empty and does contain valid characters).
     * @param line The line holding the new name for the test
     * @param errors Errors of Invalid paths.
     * @return Whether the path string is valid.
     */
    private boolean X_isValidPath(final String line, final List<String> errors) {
        // Blank lines are skipped without an error.
        if (line.equals("")) {
            return false;
        }
        
        // Checked on the whole line, tabs included, before it is split.
        if (!FileUtilities.isValidFileName(line)) {
            errors.add("Could not create a test for the line '" + line + 
                        "' as it contained one or more of the following illegal" +
                        " characters: \\/:.*?&\"<>|");
            return false;
        }
        
        // String.split drops trailing empty fields, so a line ending in a tab, e.g. Test plus tab,
        // counts as the one-field name Test. A leading or doubled tab leaves an empty field and is
        // rejected below.
        String[] split = line.split("\t");
        // More than three fields cannot map onto component, operation and name.
        if (split.length > 3) {
            errors.add("Could not create a test for the line '" + line + 
                        "' as it was not in the correct format.");
            return false;
        }
        if (Arrays.asList(split).contains("")) {
            errors.add("Could not create a test for the line '" + line + 
                        "' as blank names are not valid.");
            return false;
        }
        return true;
    }

	private IApplicationItem X_createNewTest(final String createOption, final String templateID, final ComponentTree tree, NewTest path, MessageFieldNodeSettings startSettings, MessageFieldNodeSettings endSettings, Map<String, SchemaProperty> startSchemaProps, Map<String, SchemaProperty> endSchemaProps) {
		IApplicationItem newTest = null;
		// Dispatches on the dialog's action command; null or unknown options create nothing and
		// return null.
		if(PasteTextOptionDialog.EMPTY_TESTS.equals(createOption)) {
			newTest = X_createNewEmptyTest(path, tree, path.m_containerID);			
		}
		else if(PasteTextOptionDialog.FROM_MEP.equals(createOption)) {
			newTest = X_createNewTestFromMEP(tree, path.m_test, path.m_containerID, path.m_associatedOperationDef, startSettings, endSettings, startSchemaProps, endSchemaProps);			
		}			
		else if(PasteTextOptionDialog.FROM_TEMPLATE.equals(createOption)) {
			newTest = X_createNewTestFromTemplate(path.m_test, templateID, path.m_containerID, tree);			
		}
		return newTest;
	}

	private IApplicationItem X_createNewEmptyTest(final NewTest path, final ComponentTree tree, String containerID) {
		IApplicationItem newTest;
		try {
			// Adds a plain test item under the container; a model failure is printed and yields
			// null.
			newTest = tree.getApplicationModel().addItem(containerID,path.m_test,"test_resource");
		} catch (final ApplicationModelException e) {
			e.printStackTrace();
			newTest = null;
		}
		return newTest;
	}

	/**
	 * Create a new test from the MEP of the given operation.
	 * 
	 * @return the new test, or null if it could not be created
	 */
	private IApplicationItem X_createNewTestFromMEP(final ComponentTree tree, final String name, String containerNodeID, AbstractTestableDefinition operationDefinition, MessageFieldNodeSettings startSettings, MessageFieldNodeSettings endSettings, Map<String, SchemaProperty> startSchemaProps, Map<String, SchemaProperty> endSchemaProps) {
		IApplicationItem newTest = null;
		try {
			// Uses the MEP settings and schema properties taken from the dialog's advanced
			// options.
			newTest = TestFromMEPAction.createTestFromMEP(tree, containerNodeID, name, "test_resource",
			        operationDefinition, tree.getProject(), startSettings, endSettings, startSchemaProps, endSchemaProps);
		} catch (final ApplicationModelException e) {
			e.printStackTrace();
		}
		return newTest;
	}

	/**
	 * Create a new test from a test template.
	 * 
	 * @return the new test, or null if it could not be created
	 */
	private IApplicationItem X_createNewTestFromTemplate(final String name, final String templateID, final String containerNodeID, final ComponentTree tree) {
		IApplicationItem newTest = null;
		try { 
			// templateID comes from the dialog's selection panel and may be the remembered
			// template if the user did not change it.
			newTest = TestFromTemplateAction.createTestFromTemplate(name, templateID, containerNodeID, tree);
		} catch (final ApplicationModelException e) {
			e.printStackTrace();
		}

		return newTest;
	}
}
