/*
 * Turns a field's actions in one category off and records them in a new rule stored against the
 * field in the rule cache. The user is first asked for a rule through a comment dialog, and a null
 * answer returns the cancelled result with nothing changed. Unlike the plain disable repair, the
 * field's existing rules for the category are not disabled here. Instead the new rule is set on
 * the payload and, for a non-message node, the category ignores are cleared and rule lookup is
 * switched on.
 */
package com.talnoro.ghTester.repair.message;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.message.repair.RepairResult;
import com.talnoro.a3.a3utils.message.repair.RepairResult.ResultSummary;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.ghTester.gui.workspace.ui.actions.MessageDifferenceRuleHelper;
import com.talnoro.ghTester.gui.workspace.ui.actions.RuleCacheStatusManagement;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.rule.Rule;
import com.talnoro.rule.RuleCacheRegistry;

import java.awt.Window;

/**
 * Disables the field's filter or validation rule
 */
public final class DisableFieldRuleRepairer extends ChangeEnabledStateRepairer {

    private static final String SUCCESS_MESSAGE = GHMessages.DisableFieldRuleRepairer_fieldValidationDisabled;

    @Override
    public ResultSummary repair( MessageFieldNode expectedField,
                                 MessageFieldNode receivedMessageFieldNode,
                                 FieldActionCategory fieldActionCategory,
                                 RuleCacheStatusManagement ruleCacheStatusManagement,
                                 Window parent ) {
        // A null rule is treated as a cancel and skips every change below.
        Rule rule = MessageDifferenceRuleHelper.showCommentDialog( parent );
        if( rule != null ) {
            
            //disable the field's actions in this category but don't delete them from the payload
            repair( expectedField, receivedMessageFieldNode, fieldActionCategory, false );
            
            // created a copy of the field's action group and associate it with this rule
            rule.setFieldActionGroup( new FieldActionGroup( expectedField.getFieldActionGroup() ) );
            // Both groups are built only after the category actions were disabled above, so the
            // rule records those actions in their disabled state.
            rule.setFilterActionGroup( new FieldActionGroup( expectedField.getFilterActionGroup() ) );

            RuleCacheRegistry.getInstance().setRuleOnPayload( expectedField, rule );
            // Runs after the rule is stored. For a message node it does nothing; otherwise it sets
            // the category ignores to null and turns rule lookup on.
            enableIgnoreRulesForExpectedMessageFieldNode( expectedField );
            
            return RepairResult.createPassed( SUCCESS_MESSAGE, expectedField );
        }
        return RepairResult.createCancelled();
    }

    @Override
    public String getRepairName() {
        return GHMessages.DisableFieldRuleRepairer_disableField;

    }
    
    /**
     * Both flags are false because this repair reads only the expected field and the dialog's
     * rule.
     */
    @Override
    public boolean isReceivedFieldRequired() {
        return false;
    }
    
    @Override
    public boolean isMementoRequired() {
        return false;
    }
}
