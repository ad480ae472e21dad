/*
 * Builds three message editor panels for stored-procedure actions (store, value and assert), each
 * wired the same way. Each call makes a fresh ObservableMap and hands it both to the field
 * editors' DefaultTypeMediator and to the panel. It also supplies a schema popup for the project,
 * a quick-tag action on the given tag store, a fixed expansion depth, fixed node settings and a
 * named tree view. The factory passes itself to every DefaultFieldEditor as the
 * ActionTypeMediator. The store and assert editors offer the STORE and VALIDATE action categories
 * with different views, while the value editor offers only VALUE.
 */
package com.talnoro.ghTester.resources.gui.sql.storedprocedure;

import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3GUI.MessageExpansionLevel;
import com.talnoro.a3.a3GUI.MessageFieldNodeStateMediator;
import com.talnoro.a3.a3GUI.MessageTreeView;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultFieldEditor;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultTypeMediator;
import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditor;
import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModelColumns;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3utils.DefaultMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.ActionTypeMediator;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.gui.SubscribeQuickTagAction;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectBaseDirectory;
import com.talnoro.ghTester.resources.gui.messageactioneditor.DefinedMessageEditorPanel;
import com.talnoro.ghTester.resources.gui.messageactioneditor.EditSchemaPopupProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.utils.ObservableMap;

import java.awt.Component;

public class StoredProcedureEditorFactory implements ActionTypeMediator{

	public StoredProcedureEditorFactory() {
	}
	
	/**
	 * Returns true for every FieldAction class, so this mediator rejects none. The category arrays
	 * passed to each DefaultFieldEditor are where the three editors differ.
	 */
	public boolean isSupportedAction(Class<? extends FieldAction> cls) {
		return true;
	}
	
	public MessageEditorPanel createStoredProcedureStoreEditor(final Component parent, final Project project, final TagDataStore tagDataStore, final TagFrameProvider tagFrameProvider) {

		// A new map is made per call, so two panels never share one. Within a panel, the same
		// instance reaches every DefaultTypeMediator the provider creates and the panel itself.
		final ObservableMap info = new ObservableMap();
		
		FieldEditorProvider fieldEditorProvider = new FieldEditorProvider() {
			@Override
			public FieldEditor createFieldEditor() {
				// Runs each time a field editor is requested, so UserProfile.getInstance() is read
				// then, not when the panel is built. The editor offers the STORE and VALIDATE
				// categories.
				return new DefaultFieldEditor(UserProfile.getInstance(), tagDataStore, new DefaultTypeMediator(info), StoredProcedureEditorFactory.this, tagFrameProvider, null, new ProjectBaseDirectory(project), new FieldActionCategory[]{FieldActionCategory.STORE, FieldActionCategory.VALIDATE});
			}
		};
		
		SchemaPopupMenuProvider schemaPopupMenuProvider = new EditSchemaPopupProvider(project);
		// No post-edit step is attached to this panel.
		PostEditProvider postEditProvider = PostEditProvider.NONE;
		
		// Arguments are positional: provider, post-edit, shared info map, tag store, schema popup,
		// quick-tag action, expansion depth, node settings, node-state mediator, then view.
		MessageEditorPanel panel = new DefinedMessageEditorPanel.AddChildMenu(fieldEditorProvider, 
				postEditProvider, 
				info,
				tagDataStore,
				schemaPopupMenuProvider,
				new SubscribeQuickTagAction(tagDataStore , parent),
				getMessageExpansionLevel(), 
				getMessageFieldNodeSettings(),
				new MessageFieldNodeStateMediator() {
					@Override
					public boolean isNodeGoingToBeProcessed(MessageFieldNode node) {
						return true;
					}
				},
				new MessageTreeView(GHMessages.StoredProcedureEditorFactory_storeActionView) {
					// The displayComments flag is ignored, so the store view always shows the
					// standard store columns.
					public MessageModelColumns[] getColumns(boolean displayComments) {
						return MessageModelColumns.Views.STANDARD_STORE_COLUMNS;
					}
				}				
		);
		return panel;
	}

	public MessageEditorPanel createStoredProcedureValueEditor(final Component parent, final Project project, final TagDataStore tagDataStore, final TagFrameProvider tagFrameProvider) {
		final ObservableMap info = new ObservableMap();
		FieldEditorProvider fieldEditorProvider = new FieldEditorProvider() {
			@Override
			public FieldEditor createFieldEditor() {
				// Same wiring as the store editor, except that only the VALUE category is offered.
				return new DefaultFieldEditor(UserProfile.getInstance(), tagDataStore, new DefaultTypeMediator(info), StoredProcedureEditorFactory.this, tagFrameProvider, null, new ProjectBaseDirectory(project), new FieldActionCategory[]{FieldActionCategory.VALUE});
			}
		};
		
		SchemaPopupMenuProvider schemaPopupMenuProvider = new EditSchemaPopupProvider(project);
		PostEditProvider postEditProvider = PostEditProvider.NONE;
		
		MessageEditorPanel panel = new DefinedMessageEditorPanel.AddChildMenu(fieldEditorProvider, 
				postEditProvider, 
				info,
				tagDataStore,
				schemaPopupMenuProvider,
				new SubscribeQuickTagAction(tagDataStore , parent),
				getMessageExpansionLevel(), 
				getMessageFieldNodeSettings(),
				new MessageFieldNodeStateMediator() {
					@Override
					public boolean isNodeGoingToBeProcessed(MessageFieldNode node) {
						return true;
					}
				},				
				new MessageTreeView(GHMessages.StoredProcedureEditorFactory_valueActionsView) {
					public MessageModelColumns[] getColumns(boolean displayComments) {
						// Uses the SHARED3 column set rather than the store columns; the assert
						// editor uses this set too.
						return MessageModelColumns.Views.SHARED3;
					}
				}
		);
		
		return panel;
	}

	public MessageEditorPanel createStoredProcedureAssertEditor(final Component parent, final Project project,
			final TagDataStore tagDataStore, final TagFrameProvider tagFrameProvider) {
		final ObservableMap info = new ObservableMap();
		FieldEditorProvider fieldEditorProvider = new FieldEditorProvider() {
			@Override
			public FieldEditor createFieldEditor() {
				// Same categories as the store editor (STORE and VALIDATE). The assert editor
				// differs from it only in its view title and its SHARED3 columns.
				return new DefaultFieldEditor(UserProfile.getInstance(), tagDataStore, new DefaultTypeMediator(info), StoredProcedureEditorFactory.this, tagFrameProvider, null, new ProjectBaseDirectory(project), new FieldActionCategory[]{FieldActionCategory.STORE, FieldActionCategory.VALIDATE});
			}
		};
		
		SchemaPopupMenuProvider schemaPopupMenuProvider = new EditSchemaPopupProvider(project);
		PostEditProvider postEditProvider = PostEditProvider.NONE;
		
		MessageEditorPanel panel = new DefinedMessageEditorPanel.AddChildMenu(fieldEditorProvider, 
				postEditProvider, 
				info,
				tagDataStore,				
				schemaPopupMenuProvider,
				new SubscribeQuickTagAction(tagDataStore , parent),
				getMessageExpansionLevel(), 
				getMessageFieldNodeSettings(),
				new MessageFieldNodeStateMediator() {
					@Override
					public boolean isNodeGoingToBeProcessed(MessageFieldNode node) {
						return true;
					}
				},
				new MessageTreeView(GHMessages.StoredProcedureEditorFactory_assertActionsView) {
					public MessageModelColumns[] getColumns(boolean displayComments) {
						return MessageModelColumns.Views.SHARED3;
					}
				}				
		);
		
		return panel;
	}
	
	/**
	 * Returns a new settings object per panel, with the first two flags true and the other four
	 * false. What each flag means is defined by DefaultMessageFieldNodeSettings.
	 */
	private MessageFieldNodeSettings getMessageFieldNodeSettings() {
		return new DefaultMessageFieldNodeSettings(true, true, false, false, false, false);
	}

	/**
	 * All three panels expand to a fixed depth of 3, using a new anonymous instance each time.
	 */
	private MessageExpansionLevel getMessageExpansionLevel() {
		return new MessageExpansionLevel() {
			@Override
			public int getDepth() {
				return 3;
			}
		};
	}	
}
