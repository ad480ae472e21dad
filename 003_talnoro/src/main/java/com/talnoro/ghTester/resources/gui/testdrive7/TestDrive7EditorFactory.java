/*
 * Builds the two message editor panels for test-drive actions: a store editor and a value editor.
 * Each panel gets its own ObservableMap, shared between the panel and every type mediator its
 * field editors create. The factory also acts as the ActionTypeMediator given to those field
 * editors, and it accepts every action type. The two builders differ only in the field action
 * categories offered, the tree view title and the column set. Both use the same node settings and
 * an expansion depth of 3.
 */
package com.talnoro.ghTester.resources.gui.testdrive7;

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

public class TestDrive7EditorFactory implements ActionTypeMediator {

	/**
	 * Returns true for every type, so passing this factory to the field editors filters out no
	 * field action.
	 */
	@Override
	public boolean isSupportedAction(Class<? extends FieldAction> actionType) {
		return true;
	}
	
	  public MessageEditorPanel createTestDrive7StoreEditor(final Component parent, final Project project, final TagDataStore tagDataStore, final TagFrameProvider tagFrameProvider) {

	        // A new map for each panel; it links the panel with each DefaultTypeMediator built
	        // from it.
	        final ObservableMap info = new ObservableMap();

	        FieldEditorProvider fieldEditorProvider = new FieldEditorProvider() {

	            @Override
	            public FieldEditor<MessageFieldNode> createFieldEditor() {
	                // Each call makes a fresh field editor and type mediator but reuses the
	                // panel's info map, and it offers only STORE and VALIDATE actions.
	                return new DefaultFieldEditor(UserProfile.getInstance(), tagDataStore, new DefaultTypeMediator(info), TestDrive7EditorFactory.this, tagFrameProvider, null, new ProjectBaseDirectory(project), new FieldActionCategory[] {FieldActionCategory.STORE, FieldActionCategory.VALIDATE});
	            }
	            
	        };
	        
	        
	        // Schema edits from the popup go through the project.
	        SchemaPopupMenuProvider schemaPopupMenuProvider = new EditSchemaPopupProvider(project);
	        // No step runs after an edit.
	        PostEditProvider postEditProvider = PostEditProvider.NONE;
	 
	        MessageEditorPanel panel = new DefinedMessageEditorPanel.AddChildMenu(fieldEditorProvider,
					                                                              postEditProvider,
					                                                              info, tagDataStore, schemaPopupMenuProvider, new SubscribeQuickTagAction( tagDataStore, parent),
					                                                              X_getMessageExpansionLevel(), X_getMessageFieldNodeSettings(),
					                                                              new MessageFieldNodeStateMediator(){

																						// Every node counts as processed; no node is
																						// skipped.
																						public boolean isNodeGoingToBeProcessed(MessageFieldNode node) {
																							return true;
																						}
																						
																					},
																					
																					new MessageTreeView(GHMessages.TestDrive7EditorFactory_storeActionView) {
																						@Override
																						public MessageModelColumns[] getColumns(boolean advanced) {
																							// The advanced flag is ignored, and the standard
																							// store columns are always shown.
																							return MessageModelColumns.Views.STANDARD_STORE_COLUMNS;
																						}
																					});
	        return panel;
	    }
	  
	  
	  /**
	   * Built the same way as the store editor, but it offers only VALUE actions, has its own view
	   * title and uses the SHARED3 columns.
	   */
	  public MessageEditorPanel createTestDrive7ValueEditor(final Component parent, final Project project, final TagDataStore tagDataStore, final TagFrameProvider tagFrameProvider) {

	        final ObservableMap info = new ObservableMap();

	        FieldEditorProvider fieldEditorProvider = new FieldEditorProvider() {

	            @Override
	            public FieldEditor<MessageFieldNode> createFieldEditor() {
	                // Same editor wiring as the store panel; only the category array differs.
	                return new DefaultFieldEditor(UserProfile.getInstance(), tagDataStore, new DefaultTypeMediator(info), TestDrive7EditorFactory.this, tagFrameProvider, null, new ProjectBaseDirectory(project),new FieldActionCategory[] {FieldActionCategory.VALUE});
	            }
	            
	        };
	        
	        
	        SchemaPopupMenuProvider schemaPopupMenuProvider = new EditSchemaPopupProvider(project);
	        PostEditProvider postEditProvider = PostEditProvider.NONE;
	 
	        MessageEditorPanel panel = new DefinedMessageEditorPanel.AddChildMenu(fieldEditorProvider,
					                                                              postEditProvider,
					                                                              info, tagDataStore, schemaPopupMenuProvider, new SubscribeQuickTagAction( tagDataStore, parent),
					                                                              X_getMessageExpansionLevel(), X_getMessageFieldNodeSettings(),
					                                                              new MessageFieldNodeStateMediator(){

																						// As in the store editor, no node is excluded from
																						// processing.
																						public boolean isNodeGoingToBeProcessed(MessageFieldNode node) {
																							return true;
																						}
																						
																					},
																					
																					new MessageTreeView(GHMessages.TestDrive7EditorFactory_valueActionView) {
																						@Override
																						public MessageModelColumns[] getColumns(boolean advanced) {
																							// The advanced flag is ignored here too.
																							return MessageModelColumns.Views.SHARED3;
																						}
																					});
	        return panel;
	    }

	private MessageFieldNodeSettings X_getMessageFieldNodeSettings() {
        // A new settings object is made for each panel, with its six flags passed by position.
        return new DefaultMessageFieldNodeSettings(true, true, false, false, false, false);
    }

    private MessageExpansionLevel X_getMessageExpansionLevel() {
        return new MessageExpansionLevel() {
            @Override
            public int getDepth() {
                // The trees open three levels deep when shown.
                return 3;
            }};
    }
}
