/*
 * Records the difference as a rule instead of editing the field's actions. A regex value dialog
 * builds the rule from the expected and actual fields, and a null result returns the cancelled
 * result with nothing changed. On success the rule is stored against the expected field in the
 * rule cache before the field's ignores are reset.
 */
package com.talnoro.ghTester.repair.message;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.message.repair.RepairResult;
import com.talnoro.a3.a3utils.message.repair.RepairResult.ResultSummary;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.gui.workspace.ui.actions.MessageDifferenceRuleHelper;
import com.talnoro.ghTester.gui.workspace.ui.actions.RuleCacheStatusManagement;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.rule.Rule;
import com.talnoro.rule.RuleCacheRegistry;

import java.awt.Window;

public final class RegexValidationRuleRepairer extends FieldRepairer {

    private static final String SUCCESS_MESSAGE = GHMessages.RegexValidationRuleRepairer_successfullyReplaced;
    @Override
    public ResultSummary repair( MessageFieldNode expectedValueMessageFieldNode,
                                 MessageFieldNode actualMessageFieldNode,
                                 FieldActionCategory fieldActionCategory,
                                 RuleCacheStatusManagement ruleCacheStatusManagement,
                                 Window parent ) {

        Rule rule = MessageDifferenceRuleHelper.showRegexValueDialog( expectedValueMessageFieldNode, actualMessageFieldNode, fieldActionCategory, parent );
        if (rule != null){
            // Stored before the ignore reset below, on the expected field rather than the actual
            // one.
            RuleCacheRegistry.getInstance().setRuleOnPayload(expectedValueMessageFieldNode, rule);
            // For a non-message node this clears the category ignores and turns rule lookup on; a
            // message node is left as it is.
            enableIgnoreRulesForExpectedMessageFieldNode(expectedValueMessageFieldNode);
            return RepairResult.createPassed(SUCCESS_MESSAGE, expectedValueMessageFieldNode);
        }
        
        return RepairResult.createCancelled();
    }

    @Override
    public String getRepairName() {
        return GHMessages.RegexValidationRuleRepairer_replaceWithRegular;
    }


}
