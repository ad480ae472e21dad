/*
 * Shows a dialog in which the user edits a single FieldAction, then returns the result. The action
 * is wrapped in a fresh message field node as a one-element action group. That node is handed to a
 * SingleFilterFieldEditor, whose component fills the dialog. When OK is pressed, the editor stops
 * editing before the dialog closes. After the dialog returns, the first action of the node's group
 * is the result, and Cancel gives back the argument unchanged.
 */
package com.talnoro.ghTester.resources.gui.actionEditor;

import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultTypeMediator;
import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditor;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.fieldactions.ActionTypeMediator;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ScreenProportion;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.List;

public class ShowSingleFilterFieldEditor {
    
    /**
     * These three values are kept only to be passed into the editor built for each showEditor
     * call.
     */
    private final TagDataStore m_tagDatStore;
    private final List<Class<? extends FieldAction>> m_possibleSupportedTypes; 
    private final TaggedFilePathUtils.BaseDirectory m_baseDirectory;
	
	public ShowSingleFilterFieldEditor(TagDataStore tagDataStore, List<Class<? extends FieldAction>> possibleSupportedTypes, TaggedFilePathUtils.BaseDirectory baseDirectory) {
	    m_tagDatStore = tagDataStore;
	    m_possibleSupportedTypes = possibleSupportedTypes;
	    m_baseDirectory = baseDirectory;
	}

	/**
	 * The outcome is read as soon as setVisible returns. A cancelled dialog returns the same
	 * object that was passed in, so callers can compare by identity to see whether anything
	 * changed.
	 */
	public FieldAction showEditor(FieldAction fieldAction) {
        final FieldEditor fieldEditor = X_buildFieldEditor();
        fieldEditor.setMessageFieldNode(X_buildMessageFieldNode(fieldAction));
        
        // The instance initializer puts the editor's component in the centre and packs the dialog.
        // The window size set below then replaces the packed size.
        GHGenericDialog dialog = new GHGenericDialog(null, GHMessages.ShowSingleFilterFieldEditor_filterEditor, GHGenericDialog.OK_CANCEL, true) {
    		{
    			getContentPane().add(fieldEditor.getComponent(), BorderLayout.CENTER);
        		
    			pack();
    		}
    		
    		@Override 
    		public void onOK() {
    		    // stopEditing runs before super.onOK, so an edit still open in the editor is ended
    		    // before the dialog closes and the group is read.
    		    fieldEditor.stopEditing();
    			super.onOK();
    		}
    	};
    	
        // The size is a third of the screen each way, and the dialog is then centred. Both steps
        // run before setVisible, so the dialog first appears at that size and place.
        GeneralGUIUtils.setWindowSize(dialog, ScreenProportion.THIRD, ScreenProportion.THIRD);
        GeneralGUIUtils.centreOnScreen(dialog);
        dialog.setVisible(true);

        if(dialog.wasCancelled()) {
        	return fieldAction;
        }
        
        final FieldActionGroup actionGroups = fieldEditor.getMessageFieldNode().getFieldActionGroup();
        // Index 0 was the passed action when the one-element group was built, but it is read back
        // from the editor's node, so it returns whatever the editor left at that slot.
        return actionGroups.get(0);
	}
	
    /**
     * The action type mediator accepts every action class, so the offered types are decided by
     * m_possibleSupportedTypes alone. No tag frame provider and no field action categories are
     * passed.
     */
    private FieldEditor X_buildFieldEditor() {
        // we have no type mediator for this so just make a default one
        return new SingleFilterFieldEditor(
                m_tagDatStore,
                new DefaultTypeMediator(new ObservableMap()),
                new ActionTypeMediator() {
                    @Override
                    public boolean isSupportedAction(Class<? extends FieldAction> actionType) {
                        return true;
                    }
                }, m_possibleSupportedTypes, null, m_baseDirectory);
    }
    
    private MessageFieldNode X_buildMessageFieldNode(final FieldAction fieldAction) {
        // A new node is made on each call, so nothing from an earlier dialog's node carries into
        // this one.
        MessageFieldNode mfn = SubscriberMessageFieldNodes.create();
        mfn.setFieldActionGroup(new FieldActionGroup(Arrays.asList(fieldAction)));
        return mfn;
    }
}
