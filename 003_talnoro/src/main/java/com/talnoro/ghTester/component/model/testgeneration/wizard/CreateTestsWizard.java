/*
 * Sets up the test-creation wizard for one operation: the constructor fills a WizardContext with
 * the caller's inputs and default generation modes, then chooses and starts the first panel. The
 * operation is looked up in the application model by the item's ID, and the schema of its first
 * payload decides whether the tree settings get a schema-based layer. If either of the first two
 * payload schemas requires bindings settings, the wizard opens on BindingConfigurationPanel,
 * otherwise on StructureConfigurationPanel.
 */
package com.talnoro.ghTester.component.model.testgeneration.wizard;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.component.model.testgeneration.MEPTestGenerator;
import com.talnoro.ghTester.component.model.testgeneration.TestGenerationUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.SchemaBasedMessageNodeSettings;
import com.talnoro.schema.Schema;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardContext;

public class CreateTestsWizard extends Wizard {

	//wizard context keys
	public static final String WORKBENCHWINDOW = "tests.IWorkbenchWindow"; //$NON-NLS-1$
	/**
	 * String keys for values shared through the WizardContext; the constructor sets only some of
	 * them.
	 */
	public static final String COMPONMENT_TREE = "tests.ComponentTreeModel"; //$NON-NLS-1$
	public static final String OPERATION = "tests.operation"; //$NON-NLS-1$
	public static final String PARENT_ITEM = "tests.parentItem"; //$NON-NLS-1$
	
	public static final String MFN_TESTGENERATION_START_SETTINGS = "tests.start.mfnSettings"; //$NON-NLS-1$
	public static final String MFN_TESTGENERATION_END_SETTINGS = "tests.end.mfnSettings"; //$NON-NLS-1$
	public static final String MFN_UNWRAPPED_SETTINGS = "tests.unwrapped.mfnSettings"; //$NON-NLS-1$
	
	public static final String STRUCTURE_MAP = "tests.stuctureMap"; //$NON-NLS-1$
	public static final String STRUCTURE_MERGE_MODE = "tests.structure.mergeMode"; //$NON-NLS-1$
	
	public static final String CONTENTS_MAP = "tests.contentsMap"; //$NON-NLS-1$
	public static final String CONTENTS_MERGE_MODE = "tests.contents.mergeMode"; //$NON-NLS-1$
	
	public static final String CONTENTS_DATA_DRIVEN_MODE = "tests.contents.dataDrivenMode"; //$NON-NLS-1$
	public static final String CONTENTS_TYPE = "tests.contents.type"; //$NON-NLS-1$
	
	public static final String USAGE_MAP = "tests.usageMap"; //$NON-NLS-1$
	public static final String START_BINDINGS_MAP = "tests.startBindingsMap"; //$NON-NLS-1$
	public static final String END_BINDINGS_MAP = "tests.endBindingsMap"; //$NON-NLS-1$
	
	public static final String EDITING_FILTER = "tests.editingfilter"; //$NON-NLS-1$
	
	// Wizard context key to store a boolean flag
	public static boolean GENERATE_CONTRACT_TESTS = false;
	
	
	public CreateTestsWizard(IWorkbenchWindow window, Project project, ComponentTreeModel model, IApplicationModel applicationModel, IApplicationItem operationItem, String parentItemID, MessageFieldNodeSettings mfnSettings, boolean generateContractTests) {
		super();
		
		WizardContext wc = new WizardContext();
		wc.setAttribute(CreateTestsWizard.WORKBENCHWINDOW, window);
		wc.setAttribute(CreateTestsWizard.COMPONMENT_TREE, model);
		wc.setAttribute(CreateTestsWizard.OPERATION, operationItem);
		wc.setAttribute(CreateTestsWizard.PARENT_ITEM, parentItemID);
		// Both merge modes start at minimal coverage and the data-driven mode at fixed, so these
		// are the defaults the context starts with.
		wc.setAttribute(CreateTestsWizard.STRUCTURE_MERGE_MODE, MEPTestGenerator.GenerationMode.MINIMAL_COVERAGE);		
		wc.setAttribute(CreateTestsWizard.CONTENTS_MERGE_MODE, MEPTestGenerator.GenerationMode.MINIMAL_COVERAGE);		
		wc.setAttribute(CreateTestsWizard.CONTENTS_DATA_DRIVEN_MODE, MEPTestGenerator.GenerationMode.FIXED);		
		wc.setAttribute(CreateTestsWizard.MFN_UNWRAPPED_SETTINGS, mfnSettings);		
		wc.setAttribute(GENERATE_CONTRACT_TESTS, generateContractTests);		
		
		// The context is installed before start is called, so the first panel starts with it
		// already in place.
		setWizardContext(wc);
		
		Recordable operation = getOperation(applicationModel, operationItem);
		
		// Only payload 0 is consulted for the schema; when getSchema returns null, plain
		// WizardTreeSettings are used instead.
		Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(operation.getProperties().getPayload(0).getSchema());
		MessageFieldNodeSettings actionEditorSettings;
		if (schema != null) {
			// The caller's settings are wrapped in WizardTreeSettings on both branches; a found
			// schema adds a SchemaBasedMessageNodeSettings layer on top.
			actionEditorSettings = new SchemaBasedMessageNodeSettings(new WizardTreeSettings(mfnSettings), schema);
		}
		else { 
			actionEditorSettings = new WizardTreeSettings(mfnSettings);
		}

		// Both panels receive the same include-optional-fields flag and editor settings; only the
		// bindings panel also receives the operation's properties.
		if (needBindingsPanel (applicationModel, operation)) {
			start(new BindingConfigurationPanel(project, operationItem, operation.getProperties(), mfnSettings.isIncludeOptionalFields(), actionEditorSettings));
		}
		else {
			start(new StructureConfigurationPanel(project, operationItem, mfnSettings.isIncludeOptionalFields(), actionEditorSettings));
		}
	}
	
	/**
	 * Checks the schemas of payloads 0 and 1, so the operation is expected to have at least two
	 * payloads; a null operation gives false.
	 */
	private boolean needBindingsPanel(IApplicationModel applicationModel, Recordable operation) {
		if(operation != null) {
			MEPProperties props = operation.getProperties();
			
			if(	TestGenerationUtils.requiresBindingsSettings(applicationModel, props.getPayload(0).getSchema()) ||
				TestGenerationUtils.requiresBindingsSettings(applicationModel, props.getPayload(1).getSchema())) {
					return true;
			}
		}
		
		return false;
	}

	private Recordable getOperation(IApplicationModel applicationModel, IApplicationItem operationItem) {
		// The editable resource stored under the item's ID is cast to Recordable, so a resource of
		// any other type fails with ClassCastException.
		return (Recordable) applicationModel.getEditableResource(operationItem.getID());
	}
}
