/*
 * Edits the expression of a tag expression field action in a text pane and previews its result.
 * The pane comes from a function editor built over both tag stores. The editor starts with the
 * action's expression and tag flag. The sample value runs the action against a fresh node and
 * reads the value the action set there.
 */
package com.talnoro.ghTester.fieldaction;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.ghTester.gui.FunctionValueEditor;
import com.talnoro.swing.ui.GHTextPane;
import com.talnoro.tags.TagDataStore;
import com.talnoro.treemodel.valueEditor.AbstractValueEditor;

public class ExpressionValueEditor extends AbstractValueEditor {

    private final TagExpressionAction expressionAction;
    private final TagDataStore tds;
    private final GHTextPane textArea;

    public ExpressionValueEditor(TagExpressionAction expressionAction, TagDataStore tds, TagDataStore contextTds) {
        this.expressionAction = expressionAction;
        this.tds = tds;

        // The context store is only handed to the function editor, while tds is also used for
        // evaluating the sample.
        textArea = new FunctionValueEditor(tds, contextTds).getTextArea();
        setValue(expressionAction.getExpression());
        setCheckBoxValue(expressionAction.isUseTags());

        setBinary(true);
    }

    @Override
    public GHTextPane getTextArea() {
        return textArea;
    }

    @Override
    public String getDisplayName() {
        return expressionAction.getActionName();
    }

    @Override
    public String getSampleValue() {
        // The current text is written back into the action before processing, so the preview
        // reflects unsaved edits and the action keeps them.
        expressionAction.setExpression(getValue());
        MessageFieldNode inputNode = MessageFieldNodes.create();
        expressionAction.process(new DefaultFieldActionProcessingContext(tds), new ActionResultList(new ActionResultCollection.ResultLevel[0]), MessageFieldNodes.create(), inputNode);

        Object value =  inputNode.getAttribute(FieldActionObjectAttribute.VALUE);
        if (value != null) {
            return value.toString();
        }
        // Null when the action set no value, such as when processing stopped on an error before
        // setting one.
        return null;
    }
}
