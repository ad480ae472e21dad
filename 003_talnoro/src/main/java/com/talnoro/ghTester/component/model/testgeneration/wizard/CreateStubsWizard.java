/*
 * Sets up the stub-creation wizard and chooses its first page. The constructor fills a shared
 * WizardContext with the window, tree models, operation, parent item, default contents modes and
 * the caller's node settings. It then looks up the operation's editable resource and builds
 * editing settings from it, made schema-aware when the end payload's schema resolves. If either
 * payload's schema needs bindings, a binding configuration page runs first and leads to the stubs
 * configuration page; otherwise the wizard shows only the stubs configuration page. The context is
 * set before start is called, so it exists when the first page is started.
 */
package com.talnoro.ghTester.component.model.testgeneration.wizard;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.component.model.testgeneration.MEPTestGenerator.GenerationMode;
import com.talnoro.ghTester.component.model.testgeneration.TestGenerationUtils;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.SchemaBasedMessageNodeSettings;
import com.talnoro.schema.Schema;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

/**
 * Wizard to configure and create stubs.
 */
public class CreateStubsWizard extends Wizard {
	
	/**
	 * Attribute keys for the WizardContext shared by the wizard and its pages; only some of them
	 * are filled in by this constructor.
	 */
	public static final  String WORKBENCHWINDOW = "stubs.IWorkbenchWindow";
	public static final  String COMPONMENT_TREE = "stubs.ComponentTreeModel";
	public static final  String COMPONMENT_TREE_OPEN = "stubs.ComponentTree";
	public static final  String OPERATION = "stubs.operation";
	public static final  String PARENT_ITEM = "stubs.parentItem";
	
	/**
	 * The constructor sets none of the keys from here down, so any value under them must be stored
	 * in the context elsewhere.
	 */
	public static final  String MFN_TESTGENERATION_START_SETTINGS = "stubs.start.mfnSettings";
	public static final  String MFN_TESTGENERATION_END_SETTINGS = "stubs.end.mfnSettings";
	public static final  String STRUCTURE_MAP = "stubs.stuctureMap";
	public static final  String STRUCTURE_MERGE_MODE = "stubs.structure.mergeMode";
	public static final  String CONTENTS_MAP = "stubs.contentsMap";
	public static final  String CONTENTS_MERGE_MODE = "stubs.contents.mergeMode";
	public static final  String CONTENTS_DATA_DRIVEN_MODE = "stubs.contents.dataDrivenMode";
	public static final String CONTENTS_TYPE = "stubs.contents.type";
	public static final  String USAGE_MAP = "stubs.usageMap";
	public static final  String START_BINDINGS_MAP  = "stubs.startBindingsMap";
	public static final  String END_BINDINGS_MAP  = "stubs.endBindingsMap";
	public static final String EDITING_FILTER = "stubs.editingfilter";
	
	

	/**
	 * Builds the context, derives the editing settings, then starts the first page; the argument
	 * order is the order the fields are stored in the context.
	 */
	public CreateStubsWizard(IWorkbenchWindow window, Project project,  ComponentTreeModel componentTree, IApplicationModel appModel, IApplicationItem operation, String parentItem, MessageFieldNodeSettings nodeSettings, ComponentTree tree) {
		WizardContext wc = new WizardContext();
		
		wc.setAttribute(WORKBENCHWINDOW, window);
		wc.setAttribute(COMPONMENT_TREE, componentTree);
		wc.setAttribute(COMPONMENT_TREE_OPEN, tree);
		wc.setAttribute(OPERATION, operation);
		wc.setAttribute(PARENT_ITEM, parentItem);
		wc.setAttribute(CONTENTS_MERGE_MODE, GenerationMode.MINIMAL_COVERAGE);
		wc.setAttribute(CONTENTS_DATA_DRIVEN_MODE, GenerationMode.FIXED);	
		// A literal key rather than a constant; FinalPanel reads this same key as the fallback for
		// start and end settings when they are absent.
		wc.setAttribute("tests.unwrapped.mfnSettings", nodeSettings);		

		setWizardContext(wc);		

		// A null recordable, meaning the resource is not found, leaves the schema null and makes
		// needBindingsPanel return false, so only the stubs page is shown.
		Recordable  operationRecordable = getOperation(appModel, operation);
		MessageFieldNodeSettings editingSettings;
		// Payload 1 is the end message, so only the end message's schema decides whether the
		// editing settings become schema-based.
		Schema schema = operationRecordable == null ? null : StaticSchemaProvider.getSchemaProvider().getSchema(operationRecordable.getProperties().getPayload(1).getSchema());
		if( schema != null ) {
			editingSettings = new SchemaBasedMessageNodeSettings(new WizardTreeSettings(nodeSettings), schema);
		} else {
			editingSettings = new WizardTreeSettings(nodeSettings);
		}
		if(needBindingsPanel(appModel, operationRecordable)) {
			start(createBindingConfigurationPanel(project, operation, nodeSettings, operationRecordable, editingSettings));
		} else {
			start(new StubsConfigurationPanel(project, operation, nodeSettings.isIncludeOptionalFields(), editingSettings));
			// With a single page there is nothing to go back or forward to, so both navigation
			// buttons are hidden.
			getBackButton().setVisible(false);
			getNextButton().setVisible(false);
		}
		
	}

	/**
	 * An anonymous subclass supplies the follow-on page; each call to getNextPanel builds a fresh
	 * StubsConfigurationPanel with the same project, operation and settings.
	 */
	private BindingConfigurationPanel createBindingConfigurationPanel(final Project project, final IApplicationItem operation,
			final MessageFieldNodeSettings nodeSettings, Recordable operationRecordable, MessageFieldNodeSettings editingSettings) {
		return new BindingConfigurationPanel(project, operation, operationRecordable.getProperties(), nodeSettings.isIncludeOptionalFields(), editingSettings ) {
			@Override
			protected WizardPanel getNextPanel() {
				return new StubsConfigurationPanel(project, operation, nodeSettings.isIncludeOptionalFields(), editingSettings);
			}
		};
	}

	/**
	 * Returns true when the start or the end payload schema requires bindings settings; the end
	 * schema is checked only if the start schema did not already require them, and a null
	 * recordable gives false.
	 */
	private boolean needBindingsPanel(IApplicationModel appModel, Recordable operationRecordable) {
		if(operationRecordable != null){					
			MEPProperties newProps = operationRecordable.getProperties();
			// payload 0 is the start message, payload 1 the end message
			boolean needsStartBindings = TestGenerationUtils.requiresBindingsSettings(appModel, newProps.getPayload(0).getSchema());
			if(needsStartBindings || TestGenerationUtils.requiresBindingsSettings(appModel, newProps.getPayload(1).getSchema())) {
				return true;
			}									
		}
		return false;
	}
	
	/**
	 * The cast assumes the editable resource for the item's ID is a Recordable; any other non-null
	 * type throws ClassCastException.
	 */
	private Recordable getOperation(IApplicationModel model, IApplicationItem operation) {
		return (Recordable)model.getEditableResource(operation.getID());
	}

}
