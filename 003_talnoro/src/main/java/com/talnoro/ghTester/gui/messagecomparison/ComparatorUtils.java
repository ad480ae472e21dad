/*
 * Static helpers shared by the message comparison views. They collect the expected handlers for an
 * action and build comparison models from a data source's expected and received envelopes. They
 * also configure tree properties with a field editor chosen by message direction, expand header
 * and body trees that are not yet expanded, find a parent window for dialogs, and run a copy on
 * the tree the user is working in. Models built here report expected-side edits back to the data
 * source's handler.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3GUI.MessageTreeProperties;
import com.talnoro.a3.a3GUI.MessageTreeUtils;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultFieldEditor;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultTypeMediator;
import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditor;
import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3utils.DefaultMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.a3.a3utils.Parts;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.fieldactions.FieldActionCategories;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.SubscribeQuickTagAction;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectBaseDirectory;
import com.talnoro.ghTester.resources.gui.messageactioneditor.FilterFieldEditor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.SchemaBasedMessageNodeSettings;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceExpansionLevel;
import com.talnoro.ghTester.stub.messageswitch.SwitchChildActionDefinition;
import com.talnoro.ghTester.stub.ui.v2.StubV2Utils;
import com.talnoro.schema.Schema;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.TagFrameProviders;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JComponent;

import org.apache.commons.lang.StringUtils;

public final class ComparatorUtils {

	/**
	 * Adds the expected handlers of the given action to the provided list.
	 *
	 * @param <T>
	 *            the action definition type
	 * @param handlers
	 *            the list of handlers to populate
	 * @param resourceId
	 *            the resource id the action is running under
	 * @param actionId
	 *            the id of the action
	 * @param project
	 *            the project
	 * @return the list of populated handlers
	 */
	public static <T extends ActionDefinition> List<ExpectedHandler<T>> populateHandlers( final List<ExpectedHandler<T>> handlers,
																						   final String resourceId,
																						   final String actionId,
																						   final Project project ) {
		// The action definition is resolved from the resource id and action id within the project.
		final ActionDefinition ad = ActionDefinition.fetchActionDefinition( resourceId, actionId, project).get();

		// A switch child action can add several handlers, filled in by StubV2Utils. Any other
		// definition that provides an expected handler adds exactly one. Other definitions leave
		// the list unchanged. The same list object that was passed in is returned.
		if( ad instanceof SwitchChildActionDefinition ) {
			StubV2Utils.getStubsExpectedHandlers( (SwitchChildActionDefinition)ad, handlers, project );
		}
		else if( ExpectedHandlerProvider.class.isInstance( ad )) {
			handlers.add(ExpectedHandlerProvider.class.cast( ad ).getExpectedHandler());
		}

		return handlers;
	}

	/**
	 * The header is processed before the body, and each is expanded only if it is not expanded
	 * yet.
	 */
	public static void processExpansion(Envelope<MessageFieldNode> envelope, FieldActionProcessingContext context) {
		processExpansion(envelope.getHeader(), context);
		processExpansion(envelope.getBody(), context);
	}
	
	public static MessageTreeProperties getTreeProperties(final MessageComparisonModels comparisonModels,
			final JComponent parent, final String schemaName, final TagDataStore tds, final Project project, FieldActionCategory category) {
		// The properties are built on the body model only. The header model is not used here.
		MessageTreeProperties treeBuilder = new MessageTreeProperties(comparisonModels.getBodyModel());

		treeBuilder.setFieldActionCategory(category);
		
		// One context map is shared by the tree properties and by every type mediator the editor
		// provider creates, so they all see the same entries.
		final ObservableMap contextInfo = new ObservableMap();

		treeBuilder.setContext(contextInfo)
				   .setTagStore(tds)
				   .setFieldEditorProvider(new FieldEditorProvider() {

			@Override
			public FieldEditor<? extends MessageFieldNode> createFieldEditor() {
				// The choice is made each time an editor is created, by checking whether the left
				// message of the body root is a publisher. Publisher messages get the default
				// editor with publisher categories. Others get a filter editor limited to validate
				// and store actions.
				if( comparisonModels.getBodyModel().getRoot().getLeftData().getMessageFieldNode().isPublisher()){
					return 	new DefaultFieldEditor(UserProfile.getInstance(),
																tds,
																new DefaultTypeMediator(contextInfo),
																null,
																X_getTagFrameProvider(),
																null,
																new ProjectBaseDirectory(project),
																// TODO: Introduce new constant for expected dialog instead of using publisher categories
																FieldActionCategories.PUBLISHER_CATEGORIES
																.toArray(new FieldActionCategory [0]));
				}else{
					return new FilterFieldEditor( tds, new DefaultTypeMediator(contextInfo), null, X_getTagFrameProvider(),
							new ProjectBaseDirectory(project),
							FieldActionCategory.VALIDATE, FieldActionCategory.STORE);
				}
			}

			// A new tag frame provider is created for each editor, parented on the given
			// component.
			private TagFrameProvider X_getTagFrameProvider() {
				return TagFrameProviders.create(parent, tds, UserProfile.getInstance());
			}

		})
		.setMessageExpansionLevel(new WorkspaceExpansionLevel())
		.setPostEditProcessor(PostEditProcessor.NONE)
		.setQuickTagProvider(new SubscribeQuickTagAction(tds, parent));

		final MessageFieldNodeSettings mfnSettings = new DefaultMessageFieldNodeSettings( true,
																						  false,
																						  true,
																						  false,
																						  false,
																						  true);

		// settings are only applied when a schema name is given
		if(StringUtils.isNotBlank(schemaName)) {
			// A name made only of whitespace counts as blank. If no schema of that name exists,
			// the plain settings are used without schema support.
			Schema schema = project.getSchemaProvider().getSchema(schemaName);
			if(schema != null) {
				treeBuilder.setMessageFieldNodeSettings( new SchemaBasedMessageNodeSettings( mfnSettings, schema ));
			} else {
				treeBuilder.setMessageFieldNodeSettings(mfnSettings);
			}
		}
		
		return treeBuilder;
	}
	
	/**
	 * Prefers the window that contains the component that fired the event. It falls back to the
	 * workbench frame when the event is null, its source is not a component, or no window is
	 * found.
	 */
	public static Window getParentComponent( IWorkbenchWindow workbenchWindow, ActionEvent e ) {
		if( e != null ) {
	        Object source = e.getSource();
			if( source instanceof Component) {
	        	Window window = GeneralGUIUtils.getWindowForParent((Component)source);
	        	if(window != null) {
	        		return window;
	        	}
	        }
		}
		
		return workbenchWindow.getFrame();
	}
	
	/**
	 * A tree that fired the event itself takes precedence over the last focused tree. If neither
	 * exists, the copy is skipped. The event must be non-null, since its source is read first.
	 */
	public static void invokeCopyAction(final ActionEvent event, ComparatorTreeTableProvider treeProvider) {
		MessageComparatorTreeTable tree = null;
		if (event.getSource() instanceof MessageComparatorTreeTable) {
			tree = (MessageComparatorTreeTable) event.getSource();
		} else {
			tree = treeProvider.getTreeTableInFocus();
		}
		if (tree != null) {
			MessageTreeUtils.createCopyAction( new MergedNodeTransferable(tree)).actionPerformed(event);
		}
	}
	
	/**
	 * Build a set of comparison models using the received message and 
	 * expected message obtained from the data source.
	 * 
	 * @return the comparison models which can be used to display 
	 * 		  the expected and received messages' message fields
	 */
	public static MessageComparisonModels buildModel(final ComparatorDataSource<?> dataSource, FieldActionCategory leftCategory,
			FieldActionProcessingContext processingContext, Project project, boolean processRepeatingNodes) {
		// Expected data comes from the handler and received data comes straight from the data
		// source. The header and body of each are passed on.
		final FormattedEnvelope expected = dataSource.getExpectedHandler().getExpected();
		final MessageComparisonModels comparisonModels =
				                                MessageComparisonModels.buildComparisonModels(expected.getHeader(), expected.getBody(),
                								dataSource.getReceived().getHeader(), dataSource.getReceived().getBody(), 
                								processingContext, project, leftCategory, processRepeatingNodes);
		comparisonModels.addComparisonModelStatusListener(new ComparisonModelListener() {
			public void modelChanged(ComparisonModelEvent event) {
				// Only "expected_updated" events mark the handler as changed. Other event types
				// have no effect.
				if("expected_updated".equals(event.getType())) {
					dataSource.getExpectedHandler().flagChanged();
				}
			}
		});

		return comparisonModels;
	}
	
	/**
	 * Nodes that are already expanded are left alone, so repeated calls do not rerun the expansion
	 * and process configuration.
	 */
	private static void processExpansion(MessageFieldNode node, FieldActionProcessingContext context) {
		if(!MessageFieldNodes.isExpanded(node)) {
			MessageProcessingUtils.expandFieldAllAndSetProcessConfiguration(node, context);
		}
	}
	
	public static MessageFieldNode getRoot(Envelope<MessageFieldNode> envelope, Part part) {
		// Parts are compared by identity. Any part other than HEADER, including null, yields the
		// body.
		if(part == Parts.HEADER) {
			return envelope.getHeader();
		} else {
			return envelope.getBody();
		}
	}

}
