/*
 * A field editor for message field nodes whose action editor is a FilterActionsEditorPanel. The
 * constructor passes everything to DefaultFieldEditor along with the shared user profile.
 * createEditorPanel builds the panel from three parts: an action editor panel factory, a
 * wrapped-component strategy made of an optional wrapper and a rule-cache wrapper, and the
 * editor's supported categories. Before each population of the actions editor, the panel's factory
 * is given the editor's current resource selection support.
 */
package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultFieldEditor;
import com.talnoro.a3.a3GUI.editor.fieldeditor.OptionalWrappedComponent;
import com.talnoro.a3.a3GUI.editor.fieldeditor.TypeMediator;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.fieldactions.ActionTypeMediator;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.gui.ActionEditorPanelFactory;
import com.talnoro.fieldactions.gui.FilterActionsEditorPanel;
import com.talnoro.fieldactions.gui.WrappedComponentPart;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.rule.gui.RuleCacheWrappedComponent;
import com.talnoro.rule.gui.WrappedComponentPartsStrategy;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;

public class FilterFieldEditor extends DefaultFieldEditor<MessageFieldNode>{
	
    public FilterFieldEditor(TagDataStore tagDataStore, 
	       TypeMediator typeMediator, 
	       ActionTypeMediator actionTypeMediator, 
	       TagFrameProvider tagFrameProvider,
	       TaggedFilePathUtils.BaseDirectory baseDirectory,
	       FieldActionCategory... supportedFieldActionGroups) {
	    super(UserProfile.getInstance(), tagDataStore,
	          typeMediator, actionTypeMediator,
	          tagFrameProvider, null, baseDirectory, supportedFieldActionGroups);
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void populateActionsEditor( MessageFieldNode messageFieldNode ) {
        // make sure we have the right resource selection support for the editor otherwise it may
        // not populate properly
        getEditorPanel().getEditorFactory().setResourceSelectionSupport(getResourceSelectionSupport());
        // The support is set again on every call, and before the base population runs. The factory
        // therefore holds the support current at this call, not one from an earlier call.
        super.populateActionsEditor(messageFieldNode);
    }
	
	@Override
	protected FilterActionsEditorPanel createEditorPanel() {
		// The array order fixes the order in which the optional and rule-cache parts are given to
		// the strategy.
		return new FilterActionsEditorPanel( 
				new ActionEditorPanelFactory(UserProfile.getInstance(), getTagDataStore(), getTagFrameProvider(), this,
		    		getEditingContext(), getBaseDirectory()), 
				new WrappedComponentPartsStrategy(new WrappedComponentPart[]{new OptionalWrappedComponent(), new RuleCacheWrappedComponent()}), getSupportedFieldActionCategorys());
	}
}
