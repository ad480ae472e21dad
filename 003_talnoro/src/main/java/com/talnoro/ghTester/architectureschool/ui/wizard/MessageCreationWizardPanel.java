/*
 * Lets the user decide, for one messaging operation at a time, how the input and output messages
 * of a generated test are produced, and creates that test when the wizard moves on.
 * setNewOperation loads the operation's two payload schemas into the input and output
 * MessageOriginPanel tabs and updates the banner and progress bar. validateNext checks both tabs,
 * then createTest runs generate inside a blocking progress dialog. generate builds per-side
 * settings with getMEPData, creates the test through TestFromMEPAction, and registers it with the
 * sync source controller. It then removes the output message action or fills either action's
 * content, depending on each tab's GenerationAction. operationItem, testName and
 * generateContractTests are set by setNewOperation and read by generate, so setNewOperation must
 * run before validateNext.
 */
package com.talnoro.ghTester.architectureschool.ui.wizard;

import com.talnoro.a3.a3utils.DefaultMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.MessageSchema;
import com.talnoro.a3.a3utils.PayloadMediator;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.architectureschool.ui.wizard.MessageOriginPanel.GenerationAction;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPPropertiesUtils;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.design.ui.componentview.actions.AdvancedOptionsDialog;
import com.talnoro.ghTester.design.ui.componentview.actions.TestFromMEPAction;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.SchemaBasedMessageNodeSettings;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.gui.roots.ISchemaRootPreviewCustomizer;
import com.talnoro.schema.gui.roots.ISchemaRootSelectable;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.roots.AbstractPreviewSchemaRootSelectable;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardContext;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Each call to setNewOperation reuses the same panel instance for the next operation.
 */
public class MessageCreationWizardPanel extends AbstractSyncSourceWizardPanel {
	private static final String BANNER_TITLE = GHMessages.MessageCreationWizardPanel_bannerTitle;

	private static final long	serialVersionUID	= 1L;

	/**
	 * Supplies the project whose application model and schema provider are read on every load and
	 * every test creation.
	 */
	private final GHTesterWorkspace	workspace;

	private BannerPanel bannerPanel;
	private JTabbedPane			      tabbedPane;
	/**
	 * inputMessage is built with false and shows payload 0 of the operation; outputMessage is
	 * built with true and shows payload 1.
	 */
	private MessageOriginPanel   				 	inputMessage;
	private MessageOriginPanel   				 	outputMessage;
	private JProgressBar progress;
	
	/**
	 * These three fields stay null or false until setNewOperation is called, and generate reads
	 * them after that.
	 */
	private IApplicationItem operationItem = null;
	private String testName = null;
	private boolean generateContractTests;
	
	public MessageCreationWizardPanel(GHTesterWorkspace workspace) {
		super("messages.panel");

		this.workspace = workspace;
		
		initUI();
	}
	
	private void initUI() {
		setLayout(new BorderLayout());
		
		BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
		b.text(GHMessages.MessageCreationWizardPanel_bannerDescription);
		bannerPanel = b.build();
		add(bannerPanel, BorderLayout.NORTH);
		
		add(createMainPanel(), BorderLayout.CENTER);
	}
	
	/**
	 * The container names "input" and "output" match the keys that registerGuideAccessibles
	 * registers for the two tabs.
	 */
	private Component createMainPanel() {
		
		inputMessage = new MessageOriginPanel(false);
		GuideAccessibles.setGuideAccessibleContainerName(inputMessage, "input");
		
		outputMessage = new MessageOriginPanel(true);
		GuideAccessibles.setGuideAccessibleContainerName(outputMessage, "output");
		
		tabbedPane = new JTabbedPane();
		tabbedPane.addTab(GHMessages.MessageCreationWizardPanel_inputTab, inputMessage);
		tabbedPane.addTab(GHMessages.MessageCreationWizardPanel_outputTab, outputMessage);
		
		// The painted text is built from the current value, the maximum and the test name, and a
		// null test name is shown as an empty string.
		progress = new JProgressBar() {
			private static final long serialVersionUID = 1L;
			public String getString() { return MessageFormat.format(GHMessages.MessageCreationWizardPanel_progressLabel, getValue(), getMaximum(), 
					testName == null ? "" : testName); } }; //$NON-NLS-1$
		progress.setStringPainted(true);
		
		// The columns are 5-pixel gaps around a preferred-width label column and a filling
		// progress column. The rows put the filling tab area above a preferred-height bottom row,
		// so "1,1,3,1" spans the tabs across both content columns.
		JPanel panel = new JPanel(new TableLayout(new double[][]{
				new double[]{5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5},
				new double[]{5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5}
				}));
		panel.add(tabbedPane, "1,1,3,1"); //$NON-NLS-1$
		panel.add(new JLabel(GHMessages.MessageCreationWizardPanel_testCreationLabel), "1,3"); //$NON-NLS-1$
		panel.add(progress, "3,3"); //$NON-NLS-1$
		
		return panel;
	}
	
	/**
	 * Each call builds a fresh customizer from a new builder, so each tab gets its own customizer
	 * on every reset.
	 */
	private ISchemaRootPreviewCustomizer createPreviewCustomizer() {
		return new AbstractPreviewSchemaRootSelectable.AbstractBuilder() {
			
			@Override
			public ISchemaRootSelectable build() {
				return null;
			}
		}.getCustomizer();
	}

	/**
	 * index is zero-based and numberOfTests is the total. For example, index 0 of 3 shows 1 of 3
	 * on the progress bar. The schema lookup runs as a job in a progress dialog, and invokeAndWait
	 * returns once it ends; only then are the banner and progress bar updated.
	 */
	public void setNewOperation(final IApplicationItem operationItem, String testName, int index, int numberOfTests, boolean generateContractTests) {
		this.operationItem = operationItem;
		this.testName = testName;
		this.generateContractTests = generateContractTests;
		
		ProgressDialog progressDialog = 
				new ProgressDialogBuilder(
							new JobInfo(GHMessages.EditableResourceWizardLauncher_pleaseWait, GHMessages.EditableResourceWizardLauncher_waitnigForRes, null))
						.delays(0, 0)
						.build();
		
		progressDialog.invokeAndWait(new Job(GHMessages.EditableResourceWizardLauncher_waitnigForRes) {
			protected IStatus run(IProgressMonitor monitor) {
				// The operation item's ID is resolved through the application model, and the
				// result is cast to MessagingOperationDefinition. Payload 0 feeds the input tab
				// and payload 1 feeds the output tab.
				final MessagingOperationDefinition operationDefinition = (MessagingOperationDefinition) workspace.getProject().getApplicationModel().getEditableResource(MessageCreationWizardPanel.this.operationItem.getID());
				final Schema startSchema = workspace.getProject().getSchemaProvider().getSchema(operationDefinition.getProperties().getPayload(0).getSchema());
				String startRoot = operationDefinition.getProperties().getPayload(0).getRoot();
				final Schema endSchema = workspace.getProject().getSchemaProvider().getSchema(operationDefinition.getProperties().getPayload(1).getSchema());
				String endRoot = operationDefinition.getProperties().getPayload(1).getRoot();
				
				inputMessage.reset(workspace.getProject(), createPreviewCustomizer(), startSchema, startRoot);
				outputMessage.reset(workspace.getProject(), createPreviewCustomizer(), endSchema, endRoot);
				
				return Status.OK_STATUS;
			}
		});
		
		bannerPanel.setTitle(MessageFormat.format(BANNER_TITLE, operationItem.getName()));
		
		progress.setMinimum(0);
		progress.setMaximum(numberOfTests);
		progress.setValue(index + 1);
		
		// Every new operation starts on the input tab.
		tabbedPane.setSelectedIndex(0);
		
	}
	
	/**
	 * Next is always offered, and moving on is gated by validateNext instead.
	 */
	@Override
	public boolean hasNext() {
		return true;
	}

	@Override
	public void initialiseFromWizardContext(WizardContext context) {}

	@Override
	public void loadWizardContext(WizardContext context) {}

	/**
	 * The checks short-circuit, so a failing input tab stops the output check, and a test is
	 * created only when both tabs pass. Messages from any stage are appended to the caller's list.
	 */
	@Override
	public boolean validateNext(final List<String> list) {
		if (!inputMessage.validateNext(list)) {
			return false;
		}
		if (!outputMessage.validateNext(list)) {
			return false;
		}
		return createTest(list);
	}
	

	/**
	 * Success is judged only by whether generate appended messages, and its boolean result is
	 * ignored. For example, a list holding 2 entries that grows to 3 during generation returns
	 * false.
	 */
	private boolean createTest(final List<String> list) {
		
		ProgressDialog progressDialog = 
				new ProgressDialogBuilder(
							new JobInfo(GHMessages.EditableResourceWizardLauncher_pleaseWait, GHMessages.EditableResourceWizardLauncher_waitnigForRes, null))
						.delays(0, 0)
						.build();

		// The list size is taken before the job runs, so earlier entries in the caller's list do
		// not count as failures.
		final int originalSize = list.size();
		progressDialog.invokeAndWait(new Job(GHMessages.EditableResourceWizardLauncher_waitnigForRes) {
			protected IStatus run(IProgressMonitor monitor) {
				generate(list);
				return Status.OK_STATUS;
			}
		});
		
		if (list.size() == originalSize) {
			return true;
		}
		return false;
	}
	
	@SuppressWarnings("unused") //$NON-NLS-1$
	private boolean generate(final List<String> list) {
		
		final MessagingOperationDefinition operationDefinition = 
			(MessagingOperationDefinition) workspace.getProject().getApplicationModel().getEditableResource(operationItem.getID());
		final Schema startSchema = workspace.getProject().getSchemaProvider().getSchema(operationDefinition.getProperties().getPayload(0).getSchema());
		final Schema endSchema = workspace.getProject().getSchemaProvider().getSchema(operationDefinition.getProperties().getPayload(1).getSchema());
		
		// isStart selects the start, or input, side of the options for startData, and false
		// selects the end, or output, side for endData.
		final PairValue<MessageFieldNodeSettings, SchemaProperties> startData = getMEPData(workspace, operationDefinition, startSchema, inputMessage.isIncludeOptional(), true);
		final PairValue<MessageFieldNodeSettings, SchemaProperties> endData = getMEPData(workspace, operationDefinition, endSchema, outputMessage.isIncludeOptional(), false);
		
		MessageFieldNodeSettings startSettings;
		SchemaProperties startProps;
		// getMEPData returns null when a schema could not be found. In that case the shared
		// workspace settings are used, with no schema properties.
		if (startData == null) {
			startSettings = WorkspaceSettings.getInstance(); 
			startProps = null;
		} else {
			startSettings = startData.getFirst();
			startProps = startData.getSecond();
		}
		
		MessageFieldNodeSettings endSettings;
		SchemaProperties endProps;
		if (endData == null) {
			endSettings = WorkspaceSettings.getInstance(); 
			endProps = null;
		} else {
			endSettings = endData.getFirst();
			endProps = endData.getSecond();
		}
		
		
		// Create the Test from the design MEP

		IApplicationItem item;
		try { 
			// Any Throwable from creating or registering the test is logged. Its message then goes
			// into the list, which makes createTest report failure.
			item = TestFromMEPAction.createTestFromMEP(this, operationItem.getID(), testName, "test_resource", operationDefinition, workspace.getProject(), startSettings, endSettings, startProps, endProps, generateContractTests); //$NON-NLS-1$

			((SyncSourceWizardController) getWizardContext().getAttribute(NewEditableResourceWizard.SYNC_SOURCE_CONTROLLER)).addStubCreated(item);
		} catch (Throwable e) {
			LoggerFactory.getLogger(MessageCreationWizardPanel.class.getName()).log(Level.ERROR,e,"Failed while creating the Test.");
			list.add(e.getMessage());
			return false;
		}
		
		final GenerationAction inputGeneration = inputMessage.getGenerationAction();
		final GenerationAction outputGeneration = outputMessage.getGenerationAction();
		// When both tabs ask for generated content, the created test is left exactly as
		// TestFromMEPAction produced it, and nothing is saved here.
		if (inputGeneration == GenerationAction.Generate && outputGeneration == GenerationAction.Generate) {
			return true;
		}
		
		// The test is reloaded from the application model by the new item's ID. Its message
		// actions are then taken in the order getActionDefinitionsOfType returns them.
		final TestDefinition test = (TestDefinition) workspace.getProject().getApplicationModel().getEditableResource(item.getID());
		final List<MessageActionDefinition> actions = test.getActionDefinitionsOfType(MessageActionDefinition.class, true);
		final MessageActionDefinition inputAction = actions.get(0);  // assume first action is input
		MessageActionDefinition outputAction = null;  // assume second action is output
		if (actions.size() > 1) {
			outputAction = actions.get(1);
		}

		// Only the tree node that holds the action is removed.
		if (outputAction != null && outputGeneration == GenerationAction.DoNotGenerate) {
			// remove output action
			removeActionFromTree(test.getActionTree(), outputAction);
		}
		
		if (inputAction != null && inputGeneration == GenerationAction.Specify) {
			// Populate content of actions with user supplied.
			specifyMessageContent(operationDefinition, inputAction, startSchema, startSettings, inputMessage.getMessageData());
		}
		
		// A side set to Generate keeps the content that test creation produced.
		if (outputAction != null && outputGeneration == GenerationAction.Specify) {
			// Populate content of actions with user supplied.
			specifyMessageContent(operationDefinition, outputAction, endSchema, endSettings, outputMessage.getMessageData());
		}
		// Saving happens only on this path, after at least one side was removed or specified.
		workspace.getProject().getApplicationModel().saveEditableResource(test.getID(), test);
		
		return true;
	}
	

	/**
	 * A dynamic formatter ID on the first test endpoint getter takes precedence over its static
	 * formatter ID.
	 */
	private String getFormatterID(MessagingOperationDefinition operationDefinition) {
		final String messageBodyFormatterId;
		MEPProperties.EndpointGetter getter = operationDefinition.getProperties().getTestEndpointGetter(0);
		if (getter.getDynamicFormatterID() != null) {
			messageBodyFormatterId = getter.getDynamicFormatterID();
		} else {
			messageBodyFormatterId = getter.getFormatterID();
		}
		return messageBodyFormatterId;
	}
	
	/**
	 * Each lookup in the chain stops silently on null, leaving the action's generated content
	 * unchanged. Only when a payload node is found is it cleared, given the user's text as a
	 * string expression, and expanded again.
	 */
	private void specifyMessageContent(MessagingOperationDefinition operationDefinition, MessageActionDefinition actionDef, Schema schema, 
			MessageFieldNodeSettings mfnSettings, String messageData) {
		final MessageSchema messageSchema = MessageFormatterManager.getMessageSchema(getFormatterID(operationDefinition));
		if (messageSchema == null) {
			return;// no valid formatter found
		}

		final String sName  = messageSchema.getSchemaSourceID();
		if (sName == null) {
			return;// formatter has no specified schema
		}
		
		final MessageDefinition message = actionDef.getDefinitionProperties();
		if (message == null) {
			return;
		}
		
		
		final MessageFieldNode body = message.getBody();
		if (body == null) {
			return;
		}
		
		// The mediator is looked up by the formatter schema's source ID, and it locates the
		// payload node inside the message body.
		final PayloadMediator mpm = MessageFormatterManager.getMessagePayloadMediator(sName);
		if (mpm == null) {
			return;
		}
		
		final MessageFieldNode payloadNode = mpm.getPayload(body);
		if (payloadNode == null) {
			return;
		}

		clearNodeContents(payloadNode);
		payloadNode.setExpression(messageData, NativeTypes.STRING.getInstance());
		FieldExpanderUtils.expandAll(payloadNode);
	}
	

	/**
	 * Resets a node to a plain value so that new text can replace whatever structure it had.
	 * Children are removed only when field expander properties were set. When a core type exists,
	 * it becomes the type of the null expression and is then cleared.
	 */
	private void clearNodeContents(final MessageFieldNode node) {
		if (node.getFieldExpanderProperties() != null) {
			node.removeAllChildren();
		}
		node.setFieldExpanderProperties(null);
		node.setNodeProcessor(null);
		node.setNodeFormatter(null);
		node.setContentType(null);
		
		Type type = node.getType();
		if (node.getCoreType() != null) {
			type = node.getCoreType();
			node.setCoreType(null);
		}
		
		node.setExpression(null, type);
		
		// Field actions are cleared and then restored to their defaults, while filter actions are
		// cleared without defaults.
		node.getFieldActionGroup().clear();
		MessageFieldNodes.ensureActionDefaults(node);

		node.getFilterActionGroup().clear();
	}

	/**
	 * Searches depth-first and compares resources by identity. It removes only the first matching
	 * node and returns true as soon as it is removed. It returns false when no descendant holds
	 * the action.
	 */
	private boolean removeActionFromTree(TestNode node, MessageActionDefinition action) {
		for (int i = 0; i < node.getChildCount(); i++) {
			final TestNode child = node.getChild(i);
			EditableResource er = child.getResource();
			if (er == action) {
				node.remove(child);
				return true;
			} else {
				if (removeActionFromTree(child, action)) {
					return true;
				}
			}
		}
		return false;
	}
	

	/**
	 * Returns null when the schema is null. Otherwise it builds schema-based settings over the
	 * workspace defaults, optionally overriding include-optional. It hands them to an options
	 * dialog together with the operation's MEP type, then reads back the start or end settings and
	 * schema properties for the requested side.
	 */
	static PairValue<MessageFieldNodeSettings, SchemaProperties> getMEPData(GHTesterWorkspace workspace,
																			MessagingOperationDefinition operationDefinition,
																			Schema schema, Boolean isInclueOptional, boolean isStart) {
		if (schema != null) {

			MessageFieldNodeSettings settings = getSettings(new SchemaBasedMessageNodeSettings(
					WorkspaceSettings.getInstance(), schema), isInclueOptional);

			AdvancedOptionsDialog optionsDialog = new AdvancedOptionsDialog(workspace.getProject().getApplicationModel(), MEPPropertiesUtils.getMEPType(operationDefinition.getProperties()), null);
			optionsDialog.setValue(operationDefinition.getProperties(), settings);

			if(isStart){
				return PairValue.of(optionsDialog.getStartSettings(), optionsDialog.getStartSchemaProps());
			} else {
				return PairValue.of(optionsDialog.getEndSettings(), optionsDialog.getEndSchemaProps());
			}
		}
		return null;
	}

	/**
	 * A null flag keeps the given settings. Otherwise a copy is made in which only the
	 * include-optional value is replaced, and every other flag is carried over.
	 */
	private static MessageFieldNodeSettings getSettings(MessageFieldNodeSettings settings, Boolean isInclueOptional) {
		if (isInclueOptional == null) {
			return settings;
		}

		return new DefaultMessageFieldNodeSettings(
				settings.isIncludeTextNodes(),
				isInclueOptional,
				settings.isAnyOrder(),
				settings.isIgnoreMissing(),
				settings.isIgnoreAdditional(),
				settings.isEnableTimeBasedValidation());
	}
	
	/**
	 * Finishing goes through the same checks and test creation as moving to the next page.
	 */
	@Override
	public boolean validateFinish(List<String> list) {
		return validateNext(list);
	}

	/**
	 * canFinish and canBack both always return false, so neither finishing nor going back is
	 * offered from this panel.
	 */
	public boolean canFinish() {
		return false;
	}
	
	public boolean canBack() {
		return false;
	}
	
	/**
	 * Indices 0 and 1 match the order in which createMainPanel added the input and output tabs.
	 */
	@Override
	public void registerGuideAccessibles(RegistrationContext context) {
		context.register("input", new GuideAccessible(tabbedPane, 0));
		context.register("output", new GuideAccessible(tabbedPane, 1));
		context.register("progress", new GuideAccessible(progress));
	}

}
