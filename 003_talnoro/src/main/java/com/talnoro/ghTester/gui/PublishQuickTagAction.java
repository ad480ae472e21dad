/*
 * Applies a quick-tag action to each selected message field, choosing filter, store or primary
 * handling from getQuickTagActionContents. It also gives the superclass the value and message-tag
 * actions, their names and their type codes to use as its primary actions.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3GUI.AbstractQuickTagAction;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.value.messageTag.MessageTagAction;
import com.talnoro.fieldactions.value.value.ValueAction;
import com.talnoro.tags.TagDataStore;

import java.awt.Component;
import java.util.List;

public class PublishQuickTagAction extends AbstractQuickTagAction {

    public PublishQuickTagAction(TagDataStore tagDataStore, Component parentContainer) {
        super(tagDataStore, parentContainer);
    }

    /**
     * An empty list does nothing. The single-field flag passed to the filter and primary actions
     * is true only when the list holds exactly one field. The store action receives no such flag.
     */
    public void doQuickTagAction(List<MessageFieldNode> fields, boolean prefixCurrentNode) {
        for (MessageFieldNode field : fields) {
            switch (getQuickTagActionContents()) {
            // 2: filter values
            case 2:
                quickTagFilterAction(field, fields.size() == 1, prefixCurrentNode);
                break;
            // 3: filter and store values
            case 3:
                quickTagStoreAction(field, prefixCurrentNode);
                break;
            // Any value other than 2 or 3 falls back to the primary action.
            default:
                quickTagPrimaryAction(field, fields.size() == 1, prefixCurrentNode);
                break;
            }
        }
    }

    /**
     * A new action instance is returned on each call, so callers never share one.
     */
    protected TagExpressionAction getPrimaryFieldAction() {
        return new ValueAction();
    }

    protected String getPrimaryFieldName() {
        return ValueAction.NAME;
    }

    protected int getPrimaryFieldType() {
        return 0;
    }

    protected TagExpressionAction getPrimaryMessageTagAction() {
        return new MessageTagAction();
    }

    protected String getPrimaryMessageTagName() {
        return MessageTagAction.NAME;
    }

    protected int getPrimaryMessageTagType() {
        return 101;
    }
}
