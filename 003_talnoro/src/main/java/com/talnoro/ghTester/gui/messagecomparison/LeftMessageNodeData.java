/*
 * Node data for the left-hand tree that can show a filter's expression instead of the usual data
 * text. The field action category belongs to each node and may be changed after construction,
 * which changes what getData returns.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.FilterMessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldActionCategory;

public class LeftMessageNodeData extends MessageNodeData
                                 {
    private FieldActionCategory fieldActionCategory;

    public LeftMessageNodeData(final String name, final String type, final String typeDescription, final MessageFieldNode data, final String iconPath, FieldActionCategory fieldActionCategory) {
        super(name, type, typeDescription, data, iconPath);
        this.fieldActionCategory = fieldActionCategory;
    }

    @Override
    public String getData() {
        MessageFieldNode mfn = getMessageFieldNode();

        // only filters should show their second line - other field actions should not
        if (mfn != null && mfn instanceof FilterMessageFieldNode && fieldActionCategory ==  FieldActionCategory.FILTER) {
            // Reached only for a FilterMessageFieldNode under the FILTER category; the text is the
            // node's expression for its own filter action group.
            return mfn.getExpression(mfn.getFilterActionGroup());
        }

        return super.getData();
    }

    public FieldActionCategory getFieldActionCategory() {
        return fieldActionCategory;
    }

    public void setFieldActionCategory(FieldActionCategory fieldActionCategory) {
        this.fieldActionCategory = fieldActionCategory;
    }
}
