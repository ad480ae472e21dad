/*
 * Builds the editing component for a tag expression field action, backed by an
 * ExpressionValueEditor. The factory turns the editing context into a name and asks
 * AssertActionImpl for the matching context tag store. When editing stops, the editor's text is
 * copied back into the action's expression.
 */
package com.talnoro.ghTester.fieldaction.modify.function;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionComponent;
import com.talnoro.fieldactions.FieldActionComponentFactory;
import com.talnoro.fieldactions.FieldActionEditingContext;
import com.talnoro.fieldactions.FormattableFieldActionComponent;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.ghTester.fieldaction.ExpressionValueEditor;
import com.talnoro.ghTester.fieldaction.validate.function.AssertActionImpl;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.utils.BinaryLoader;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

public class FunctionActionComponent extends FormattableFieldActionComponent<ExpressionValueEditor> {

    /**
     * Store used for tag lookup and for evaluating previews of the expression.
     */
    private final TagDataStore tds;
    /**
     * Extra store from AssertActionImpl, passed only to the expression editor.
     */
    private final TagDataStore contextTds;

    private FunctionActionComponent(
            MRUHistorySource historySource,
            FieldAction fieldAction,
            TagDataStore tds,
            TagFrameProvider tagFrameProvider,
            BinaryLoader binaryLoader,
            TagDataStore contextTds,
            TaggedFilePathUtils.BaseDirectory baseDir) {
        super(historySource, fieldAction, tds, baseDir);
        this.tds = tds;
        this.contextTds = contextTds;
        // Called only after both stores are assigned, because buildFormattableComponent reads them
        // and would see nulls if it ran earlier.
        build();
    }

    @Override
    public boolean stopEditing() {
        // Assumes the edited action is a TagExpressionAction; any other kind fails this cast.
        TagExpressionAction action = (TagExpressionAction) getFieldAction();
        // With no action nothing is saved, yet editing is still reported as stopped.
        if(action != null) {
            action.setExpression(getFormattableComponent().getValue());
            stopFormatting();
        }
        return true;
    }

    @Override
    public void setFieldValueToolTipText(String text) {
        // Guarded because the formattable component may not exist yet.
        if (getFormattableComponent() != null) {
            getFormattableComponent().getTextArea().setToolTipText(text);
        }
    }

    @Override
    protected ExpressionValueEditor buildFormattableComponent() {
        return new ExpressionValueEditor((TagExpressionAction) getFieldAction(), tds, contextTds);
    }

    public static FieldActionComponentFactory getFactory() {

        return new FieldActionComponentFactory() {
            @Override
            public FieldActionComponent newInstance(
                    MRUHistorySource historySource,
                    FieldAction fieldAction,
                    TagDataStore tds,
                    TagFrameProvider tagFrameProvider,
                    BinaryLoader binaryLoader,
                    FieldActionEditingContext context,
                    TaggedFilePathUtils.BaseDirectory baseDir) {

                // Without a context the name stays null, the same argument
                // GHTesterCellEditorFactory passes for assert actions.
                String name = null;
                if (context != null) {
                    name = context.generateActionValue();
                }
                // The tag frame provider and binary loader are accepted here but not kept by the
                // constructor.
                return new FunctionActionComponent(historySource, fieldAction, tds, tagFrameProvider, binaryLoader,  AssertActionImpl.getContextTDS(name),baseDir);
            }
        };
    }
}
