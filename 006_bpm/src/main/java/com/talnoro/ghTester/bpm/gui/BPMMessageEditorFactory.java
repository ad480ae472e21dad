package com.talnoro.ghTester.bpm.gui;

import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3GUI.MessageFieldNodeStateMediator;
import com.talnoro.a3.a3GUI.MessageTreeView;
import com.talnoro.a3.a3GUI.PlainMessageEditorPanel;
import com.talnoro.a3.a3GUI.QuickTagAction;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultFieldEditor;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultTypeMediator;
import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditor;
import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.FilterTreeView;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModelColumns;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.StoreTreeView;
import com.talnoro.a3.a3GUI.editor.messageeditor.ValueAssertTreeView;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.ActionTypeMediator;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionUtils;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.message.MessageValidateAction;
import com.talnoro.fieldactions.validate.messageTag.MessageValidateTagAction;
import com.talnoro.fieldactions.value.messageChildrenAction.MessageChildrenAction;
import com.talnoro.fieldactions.value.messageTag.MessageTagAction;
import com.talnoro.fieldactions.value.value.ValueAction;
import com.talnoro.ghTester.bpm.nls.GHMessages;
import com.talnoro.ghTester.gui.PublishQuickTagAction;
import com.talnoro.ghTester.gui.SubscribeQuickTagAction;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.DefinedMessageEditorPanel;
import com.talnoro.ghTester.resources.gui.messageactioneditor.EditSchemaPopupProvider;
import com.talnoro.ghTester.resources.gui.messageactioneditor.FilterFieldEditor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.FilteredView;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageEditorFactory;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.utils.ObservableMap;

import java.awt.Component;

/**
 * A factory to create the appropriate message editors for the BPM test case.
 *
 * @see BPMMessageEditor
 */
public class BPMMessageEditorFactory {
	/**
	 * Treats every node as processed, so the assert, filter and store panels never grey out a
	 * field because of its actions.
	 */
	private static final MessageFieldNodeStateMediator DEFAULT_MEDIATOR = new MessageFieldNodeStateMediator() {
		@Override
		public boolean isNodeGoingToBeProcessed(final MessageFieldNode node) {
			return true;
		}
	};

	/**
	 * Accepts every action type. The actions offered are limited only by the categories each field
	 * editor is built with.
	 */
	static final ActionTypeMediator ACTION_TYPE_MEDIATOR = new ActionTypeMediator() {

		@Override
		public boolean isSupportedAction(final Class<? extends FieldAction> actionType) {
			return true;
		}
	};

	/**
	 * A node can be changed unless it has a disabled ValueAction or an ancestor stops its children
	 * being processed. BPMMessageNodeSettings(true) disables ValueActions on "sw" nodes, so this
	 * mediator reports those nodes as not processed.
	 */
	private static final MessageFieldNodeStateMediator BPM_CHANGE_STATE_MEDIATOR = new MessageFieldNodeStateMediator() {
		@Override
		public boolean isNodeGoingToBeProcessed(final MessageFieldNode node) {
			// One disabled value action is enough to block the node. Enabled ones and other action
			// types are ignored, and an empty action group passes.
			for (int i = 0; i < node.getFieldActionGroup().size(); i++) {
				final FieldAction action = node.getFieldActionGroup().get(i);
				if(FieldActionUtils.isActionOfType(action, ValueAction.class)) {
					if (!action.isEnabled()){
						return false;
					}
				}
			}

			// Only the direct parent is passed in, and the check then climbs on its own. A root
			// node with no parent depends only on its own actions.
			if (node.getParent() != null){
				return !X_doesParentContainDisabledValidationAction(node.getParent());
			}

			return true;
		}
		/**
		 * Determine if the parent contains any disabled validation (or transformation actions) that will disable the child node editing
		 *
		 * @return true if it does
		 */
		private boolean X_doesParentContainDisabledValidationAction(final MessageFieldNode node){

			// Every action in the group is checked before moving up, so a blocking action anywhere
			// in the group counts.
			for (int i = 0; i < node.getFieldActionGroup().size(); i++) {
				final FieldAction action = node.getFieldActionGroup().get(i);
				//a disabled children action or any tag action means the children are not processed, so return true
				if (!action.isEnabled()){
					if (FieldActionUtils.isActionOfType(action, MessageChildrenAction.class)){
						return true;
					}
				}
				if (FieldActionUtils.isActionOfType(action, MessageTagAction.class)){
					return true;
				}
			}
			// Recurses once per level up to the root, so the call depth equals the node's nesting
			// depth.
			if (node.getParent() != null){
				return X_doesParentContainDisabledValidationAction(node.getParent());
			}
			return false;
		}
	};

	/**
	 * Same structure as the change mediator, but keyed on EqualityAction, MessageValidateAction
	 * and MessageValidateTagAction. This matches BPMMessageNodeSettings(false), which disables
	 * equality actions on "sw" nodes.
	 */
	private static final MessageFieldNodeStateMediator BPM_PROCESS_STATE_MEDIATOR = new MessageFieldNodeStateMediator() {
		@Override
		public boolean isNodeGoingToBeProcessed(final MessageFieldNode node) {
			for (int i = 0; i < node.getFieldActionGroup().size(); i++) {
				final FieldAction action = node.getFieldActionGroup().get(i);
				if(FieldActionUtils.isActionOfType(action, EqualityAction.class)) {
					if (!action.isEnabled()){
						return false;
					}
				}
			}

			if (node.getParent() != null){
				return !X_doesParentContainDisabledValidationAction(node.getParent());
			}

			return true;
		}
		/**
		 * Determine if the parent contains any disabled validation (or transformation actions) that will disable the child node editing
		 *
		 * @return true if it does
		 */
		private boolean X_doesParentContainDisabledValidationAction(final MessageFieldNode node){
			for (int i = 0; i < node.getFieldActionGroup().size(); i++) {
				final FieldAction action = node.getFieldActionGroup().get(i);
				if (!action.isEnabled()){
					if (FieldActionUtils.isActionOfType(action, MessageValidateAction.class)){
						return true;
					}
				}
				// A validate tag action on any ancestor blocks its descendants even when that
				// action is enabled.
				if (FieldActionUtils.isActionOfType(action, MessageValidateTagAction.class)){
					return true;
				}
			}
			if (node.getParent() != null){
				return X_doesParentContainDisabledValidationAction(node.getParent());
			}
			return false;
		}
	};

	/**
	 * Separates input editors from output editors. It sets which action categories a field editor
	 * offers and which category is selected first.
	 */
	private static interface FieldEditorProviderStrategy {

		FieldEditorProvider createEditorProvider( TagDataStore tagDataStore,
				  ObservableMap  contextInfo,
				  TagFrameProvider parentForTagFrames);

		FieldActionCategory getDefaultCategory();
	}


	private final FieldEditorProviderStrategy m_fieldEditorStrategy;

	/**
	 * Create an {@link BPMMessageEditorFactory}
	 *
	 * @return the factory
	 */
	public static BPMMessageEditorFactory createInputEditorFactory() {
		// The input strategy uses a FilterFieldEditor that offers VALIDATE and STORE, and starts
		// on VALIDATE.
		return new BPMMessageEditorFactory(new InputFieldEditorProviderStrategy());
	}

	/**
	 * Create an {@link BPMMessageEditorFactory} for output messages.
	 *
	 * @return the factory.
	 */
	public static BPMMessageEditorFactory createOutputEditorFactory() {
		// The output strategy uses a DefaultFieldEditor that offers VALUE, VALIDATE and STORE, and
		// starts on VALUE.
		return new BPMMessageEditorFactory(new OutputFieldEditorProviderStrategy());
	}


	static class OutputFieldEditorProviderStrategy implements FieldEditorProviderStrategy {

		/**
		 * The constructor is private, so instances come only from the factory methods of the
		 * enclosing class.
		 */
		private OutputFieldEditorProviderStrategy() {}

		@Override
		public FieldEditorProvider createEditorProvider(final TagDataStore tagDataStore,
				final ObservableMap  contextInfo,
				final TagFrameProvider parentForTagFrames) {
			return new FieldEditorProvider() {

				@Override
				public FieldEditor<MessageFieldNode> createFieldEditor() {
					// A new field editor is built on every call, and each one wraps the context
					// map the provider was created with.
					return new DefaultFieldEditor(UserProfile.getInstance(), tagDataStore, new DefaultTypeMediator(contextInfo),
							 ACTION_TYPE_MEDIATOR, parentForTagFrames, null, null,
							FieldActionCategory.VALUE, FieldActionCategory.VALIDATE, FieldActionCategory.STORE);
				}
			};
		}

		@Override
		public FieldActionCategory getDefaultCategory() {
			return FieldActionCategory.VALUE;
		}
	}


	static class InputFieldEditorProviderStrategy implements FieldEditorProviderStrategy {

		private InputFieldEditorProviderStrategy() {}

		@Override
		public FieldEditorProvider createEditorProvider(final TagDataStore tagDataStore,
				final ObservableMap  contextInfo,
				final TagFrameProvider parentForTagFrames) {
			return new FieldEditorProvider() {

				@Override
				public FieldEditor<MessageFieldNode> createFieldEditor() {
					return new FilterFieldEditor(tagDataStore, new DefaultTypeMediator(contextInfo),
							ACTION_TYPE_MEDIATOR, parentForTagFrames, null, FieldActionCategory.VALIDATE,
							FieldActionCategory.STORE);
				}
			};
		}

		@Override
		public FieldActionCategory getDefaultCategory() {
			return FieldActionCategory.VALIDATE;
		}
	}


	/**
	 * Create the factory
	 *
	 * @param fieldEditorStrategy Supplies the field editors and the default field action category
	 */
	private BPMMessageEditorFactory( final FieldEditorProviderStrategy fieldEditorStrategy) {
		// Rejected here because every editor method dereferences the strategy without a check.
		if(fieldEditorStrategy == null) {
			throw new IllegalArgumentException("FieldEditorProviderStrategy cannot be null.");
		}
		m_fieldEditorStrategy=fieldEditorStrategy;
	}

	/**
	 * The message editor that is suitable for editing validations of a message.
	 *
	 * @param parent for dialogs and menus
	 * @param project for the schema menus and tag menus
	 * @param tagDataStore for the TagEngine
	 * @param parentForTagFrames for tag dialogs
	 * @return the editor
	 */
	public FilteredView createAssertEditor(final Component parent, final Project project, final TagDataStore tagDataStore,
			final TagFrameProvider parentForTagFrames) {
		// Each call makes a new factory with its own context map. Its header panel, body panel and
		// their field editors share that map, but separate createAssertEditor calls do not.
		final MessageEditorFactory assertMessageEditorFactory = new MessageEditorFactory() {

			private final ObservableMap  m_contextInfo = new ObservableMap();

			private final SchemaPopupMenuProvider m_schemaPopupMenuProvider= new EditSchemaPopupProvider( project );

			private final PostEditProvider m_postEditProvider= PostEditProvider.NONE;


			@Override
			public MessageEditorPanel createHeaderEditorPanel(final MessageTreeView messageTreeView, final int depth) {
				// The header is shown in a PlainMessageEditorPanel and the body in a
				// DefinedMessageEditorPanel. The depth argument is not used.
				return new PlainMessageEditorPanel(
						BPMMessageEditorFactory.this.m_fieldEditorStrategy.createEditorProvider(tagDataStore, this.m_contextInfo, parentForTagFrames),
						this.m_postEditProvider,
						this.m_contextInfo, tagDataStore, this.m_schemaPopupMenuProvider, new SubscribeQuickTagAction(tagDataStore,  parent),
						new BPMMessageEditor.WorkspaceExpansionLevel(),
						new BPMMessageNodeSettings(true),
					      DEFAULT_MEDIATOR,
					      messageTreeView);
			}

			@Override
			public MessageEditorPanel createMessageEditorPanel(final MessageTreeView messageTreeView, final int depth) {

				return new DefinedMessageEditorPanel(
						BPMMessageEditorFactory.this.m_fieldEditorStrategy.createEditorProvider(tagDataStore, this.m_contextInfo, parentForTagFrames),
						this.m_postEditProvider,
						this.m_contextInfo, tagDataStore, this.m_schemaPopupMenuProvider, new SubscribeQuickTagAction(tagDataStore,  parent),
						new BPMMessageEditor.WorkspaceExpansionLevel(),
						new BPMMessageNodeSettings(true),
					      DEFAULT_MEDIATOR,
					      messageTreeView, true);
			}
		};
		// This view shows the VALIDATE category through a ValueAssertTreeView.
		return new FilteredView( assertMessageEditorFactory, new ValueAssertTreeView(), FieldActionCategory.VALIDATE, 1);
	}

	/**
	 * The message editor that is suitable for changing a message.
	 *
	 * @param parent for dialogs and menus
	 * @param project for the schema menus and tag menus
	 * @param tagDataStore for the TagEngine
	 * @param parentForTagFrames for tag dialogs
	 * @return the editor
	 */
	public BPMMessageEditor createChangeEditor(final Component parent,  final Project project, final TagDataStore tagDataStore,
			final TagFrameProvider parentForTagFrames) {

		// The same map goes to the field editor provider and to the editor itself. That way the
		// type mediator and the editor read one shared context.
		final ObservableMap  contextInfo = new ObservableMap();

		final FieldEditorProvider fieldEditorProvider =
				this.m_fieldEditorStrategy.createEditorProvider( tagDataStore, contextInfo, parentForTagFrames);

		// Only the change editor uses PublishQuickTagAction. The other editors use
		// SubscribeQuickTagAction.
		return X_createEditor(project, tagDataStore, new PublishQuickTagAction(tagDataStore, parent),
				BPM_CHANGE_STATE_MEDIATOR, fieldEditorProvider, contextInfo,
				new BPMMessageNodeSettings(true), this.m_fieldEditorStrategy.getDefaultCategory());
	}

	/**
	 * The message editor that is suitable for editing filters of a message.
	 *
	 * @param parent for dialogs and menus
	 * @param project for the schema menus and tag menus
	 * @param tagDataStore for the TagEngine
	 * @param parentForTagFrames for tag dialogs
	 * @return the editor
	 */
	public FilteredView createFilterEditor(final Component parent, final Project project, final TagDataStore tagDataStore,
			final TagFrameProvider parentForTagFrames) {
		// Built the same way as the assert editor. Only the tree view and the FILTER category
		// differ.
		final MessageEditorFactory assertMessageEditorFactory = new MessageEditorFactory() {

			private final ObservableMap  m_contextInfo = new ObservableMap();

			private final SchemaPopupMenuProvider m_schemaPopupMenuProvider= new EditSchemaPopupProvider( project );

			private final PostEditProvider m_postEditProvider= PostEditProvider.NONE;


			@Override
			public MessageEditorPanel createHeaderEditorPanel(final MessageTreeView messageTreeView, final int depth) {
				return new PlainMessageEditorPanel(
						BPMMessageEditorFactory.this.m_fieldEditorStrategy.createEditorProvider(tagDataStore, this.m_contextInfo, parentForTagFrames),
						this.m_postEditProvider,
						this.m_contextInfo, tagDataStore, this.m_schemaPopupMenuProvider, new SubscribeQuickTagAction(tagDataStore,  parent),
						new BPMMessageEditor.WorkspaceExpansionLevel(),
						new BPMMessageNodeSettings(true),
					      DEFAULT_MEDIATOR,
					      messageTreeView);
			}

			@Override
			public MessageEditorPanel createMessageEditorPanel(final MessageTreeView messageTreeView, final int depth) {

				return new DefinedMessageEditorPanel(
						BPMMessageEditorFactory.this.m_fieldEditorStrategy.createEditorProvider(tagDataStore, this.m_contextInfo, parentForTagFrames),
						this.m_postEditProvider,
						this.m_contextInfo, tagDataStore, this.m_schemaPopupMenuProvider, new SubscribeQuickTagAction(tagDataStore,  parent),
						new BPMMessageEditor.WorkspaceExpansionLevel(),
						new BPMMessageNodeSettings(true),
					      DEFAULT_MEDIATOR,
					      messageTreeView, true);
			}
		};
		return new FilteredView( assertMessageEditorFactory, new FilterTreeView(), FieldActionCategory.FILTER, 2);
	}

	/**
	 * The message editor that is suitable for processing a message.
	 *
	 * @param parent for dialogs and menus
	 * @param project for the schema menus and tag menus
	 * @param tagDataStore for the TagEngine
	 * @param parentForTagFrames for tag dialogs
	 * @return the editor
	 */
	public BPMMessageEditor createProcessEditor(final Component parent, final Project project,
			final TagDataStore tagDataStore, final TagFrameProvider parentForTagFrames) {

		// BPMMessageNodeSettings(false) disables equality actions on "sw" nodes, which pairs with
		// BPM_PROCESS_STATE_MEDIATOR.
		final ObservableMap  contextInfo = new ObservableMap();
		return X_createEditor(project, tagDataStore, new SubscribeQuickTagAction(tagDataStore, parent),
				BPM_PROCESS_STATE_MEDIATOR,
				this.m_fieldEditorStrategy.createEditorProvider(tagDataStore, contextInfo, parentForTagFrames)
				, contextInfo, new BPMMessageNodeSettings(false), this.m_fieldEditorStrategy.getDefaultCategory());
	}

	/**
	 * The message editor that is suitable for editing store actions of a message.
	 *
	 * @param parent for dialogs and menus
	 * @param project for the schema menus and tag menus
	 * @param tagDataStore for the TagEngine
	 * @param parentForTagFrames for tag dialogs
	 * @return the editor
	 */
	public FilteredView createStoreEditor(final Component parent, final Project project, final TagDataStore tagDataStore,
			final TagFrameProvider parentForTagFrames) {
		final MessageEditorFactory storeMessageEditorFactory = new MessageEditorFactory() {
			private final ObservableMap  m_contextInfo = new ObservableMap();

			private final SchemaPopupMenuProvider m_schemaPopupMenuProvider= new EditSchemaPopupProvider( project );

			private final PostEditProvider m_postEditProvider= PostEditProvider.NONE;


			@Override
			public MessageEditorPanel createHeaderEditorPanel(final MessageTreeView messageTreeView, final int depth) {
				// Unlike the body panel, the header ignores the messageTreeView argument. It
				// builds its own tree view with the standard store columns.
				return new PlainMessageEditorPanel(
						BPMMessageEditorFactory.this.m_fieldEditorStrategy.createEditorProvider(tagDataStore, this.m_contextInfo, parentForTagFrames),
						this.m_postEditProvider,
						this.m_contextInfo, tagDataStore, this.m_schemaPopupMenuProvider, new SubscribeQuickTagAction(tagDataStore,  parent),
						new BPMMessageEditor.WorkspaceExpansionLevel(),
						new BPMMessageNodeSettings(true),
					      DEFAULT_MEDIATOR,
					      new MessageTreeView(GHMessages.BPMMessageEditorFactory_storeActionView) {
							@Override
							public MessageModelColumns[] getColumns(final boolean schemaHasValues) {
								return MessageModelColumns.Views.STANDARD_STORE_COLUMNS;
							}

					    });
			}

			@Override
			public MessageEditorPanel createMessageEditorPanel(final MessageTreeView messageTreeView, final int depth) {

				return new DefinedMessageEditorPanel(
						BPMMessageEditorFactory.this.m_fieldEditorStrategy.createEditorProvider(tagDataStore, this.m_contextInfo, parentForTagFrames),
						this.m_postEditProvider,
						this.m_contextInfo, tagDataStore, this.m_schemaPopupMenuProvider, new SubscribeQuickTagAction(tagDataStore,  parent),
						new BPMMessageEditor.WorkspaceExpansionLevel(),
						new BPMMessageNodeSettings(true),
					      DEFAULT_MEDIATOR,
					      messageTreeView, true);
			}
		};
		return new FilteredView( storeMessageEditorFactory, new StoreTreeView(), FieldActionCategory.STORE, 3);
	}


	/**
	 *
	 * Internal method to compose a {@link BPMMessageEditor}.
	 *
	 * @param project The project
	 * @param tagDataStore For table aware fields
	 * @param quickTagProvider The quick tag action
	 * @param stateMediator The state mediator
	 * @param fieldEditorProvider The field editor provider
	 * @param contextInfo The context information
	 * @param settings The node settings
	 * @param defaultFieldActionCategory The initial field editor category
	 * @return The editor.
	 */
	private BPMMessageEditor X_createEditor(final Project project,
			final TagDataStore tagDataStore,
			final QuickTagAction quickTagProvider, final MessageFieldNodeStateMediator stateMediator,

			final FieldEditorProvider fieldEditorProvider,
			final ObservableMap  contextInfo,
			final MessageFieldNodeSettings settings,
			final FieldActionCategory defaultFieldActionCategory) {

		// A new schema popup provider is created for each editor, so editors never share one.
		final SchemaPopupMenuProvider schemaPopupMenuProvider= new EditSchemaPopupProvider( project );

		final BPMMessageEditor messageEditor = new BPMMessageEditor(
				fieldEditorProvider,
				PostEditProvider.NONE,
				contextInfo, tagDataStore,
				schemaPopupMenuProvider, quickTagProvider, stateMediator,settings);
		// Set after construction. It picks the action category the field editor shows first.
		messageEditor.setFieldEditorCategory(defaultFieldActionCategory);
		return messageEditor;
	}

}
