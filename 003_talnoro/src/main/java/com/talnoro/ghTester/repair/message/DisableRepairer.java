/*
 * Disables a field's actions in one category with no user prompt. The category's rule-cache rules
 * are disabled first. Then each inner action whose outer type is 1 and whose action type is not in
 * IGNORED_INNER_ACTION_TYPES is switched off.
 */
package com.talnoro.ghTester.repair.message;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.message.repair.RepairResult;
import com.talnoro.a3.a3utils.message.repair.RepairResult.ResultSummary;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.gui.workspace.ui.actions.RuleCacheStatusManagement;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.Window;

/**
 * Disables all inner {@link FieldAction}s for the supplied category
 */
public final class DisableRepairer extends ChangeEnabledStateRepairer {

    private static final String SUCCESS_MESSAGE = GHMessages.DisableRepairer_successfullyDisabled;

    @Override
    public ResultSummary repair( MessageFieldNode expectedField,
                                 MessageFieldNode receivedMessageFieldNode,
                                 FieldActionCategory fieldActionCategory,
                                 RuleCacheStatusManagement ruleCacheStatusManagement,
                                 Window parent ) {

        // The received field is passed along, but the inherited repair reads only the expected
        // field's action group.
        disableRulesAndRepair( expectedField, receivedMessageFieldNode, fieldActionCategory, false );

        return RepairResult.createPassed( SUCCESS_MESSAGE, expectedField );
    }

    @Override
    public String getRepairName() {
        return GHMessages.DisableRepairer_disableFieldValidation;
    }
}
