/*
 * Builds the Swing editor panel for an assert-by-expression field action. The factory takes a
 * field name from the editing context. The constructor wraps the action's expression in an
 * ExpressionValueEditor, backed by the context tag store from AssertActionImpl, and build lays
 * that editor out under a titled border. Edits only reach the action when stopEditing copies the
 * editor value back into it.
 */
package com.talnoro.ghTester.fieldaction.validate.function;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionComponent;
import com.talnoro.fieldactions.FieldActionComponentFactory;
import com.talnoro.fieldactions.FieldActionEditingContext;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.ghTester.fieldaction.ExpressionValueEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.treemodel.valueEditor.AbstractValueEditor;
import com.talnoro.utils.BinaryLoader;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class AssertActionComponent extends FieldActionComponent {
    private final AbstractValueEditor valueEditor;

    private AssertActionComponent(MRUHistorySource historySource, FieldAction action, TagDataStore tds,
                                  TagFrameProvider tagFrameProvider, BinaryLoader binaryLoader, String name,
                                  TaggedFilePathUtils.BaseDirectory baseDir) {
        super( action, tds );
        // The cast requires the action to be a TagExpressionAction, or a ClassCastException is
        // thrown here. The second store, from AssertActionImpl.getContextTDS, carries the
        // FIELD/NAME and FIELD/VALUE tags for the given name.
        this.valueEditor = new ExpressionValueEditor((TagExpressionAction) this.getFieldAction(), tds, AssertActionImpl.getContextTDS(name));
    	build();
    }

    private void build() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder(GHMessages.AssertActionComponent_Function));
        add(this.valueEditor.getComponent(), BorderLayout.CENTER);
    }

    @Override
    public boolean stopEditing() {
    	TagExpressionAction action = (TagExpressionAction) this.getFieldAction();
        if (action != null) {
        	// Text typed into the editor is not stored in the action until this runs. It always
        	// returns true, so no expression is rejected at this point.
        	action.setExpression(this.valueEditor.getValue());
        }
        
        return true;
    }
    
    public void setFieldValueToolTipText( String toolTip ) {
    	// Guards against a null editor before reaching its text area.
    	if ( valueEditor != null )
    		this.valueEditor.getTextArea().setToolTipText( toolTip );
    }
    
    public static FieldActionComponentFactory getFactory() {
        return new FieldActionComponentFactory() {
            @Override
            public FieldActionComponent newInstance(MRUHistorySource historySource, FieldAction action, TagDataStore tds,
                                                    TagFrameProvider tagFrameProvider, BinaryLoader binaryLoader, FieldActionEditingContext editingContext,
                                                    TaggedFilePathUtils.BaseDirectory baseDir) {
                // With no editing context the name stays null, and the FIELD/NAME tag in the
                // editor store then reports an empty string.
                String name = null;
                if(editingContext != null ) {
                    name = editingContext.generateActionValue();
                }
                // The constructor only uses action, tds and name; the other arguments are taken
                // because the factory method's signature requires them.
                return new AssertActionComponent(historySource, action, tds, tagFrameProvider, binaryLoader, name, baseDir);
            }
        };
    }
    
}
