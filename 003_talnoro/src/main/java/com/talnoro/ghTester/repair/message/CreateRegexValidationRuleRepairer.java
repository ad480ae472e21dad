/*
 * Lets the user build a regex validation rule for an expected field and attaches it to that field.
 * The dialog gets both fields and the VALIDATE category; a null rule means the user cancelled, so
 * the field is left untouched and a cancelled result is returned.
 */
package com.talnoro.ghTester.repair.message;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.message.repair.ConsoleActionResult;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.gui.workspace.ui.actions.MessageDifferenceRuleHelper;
import com.talnoro.ghTester.gui.workspace.ui.actions.RulesCacheStatusManagementStrategy;
import com.talnoro.rule.Rule;
import com.talnoro.rule.RuleCacheRegistry;

import java.awt.Window;

/**
 * Creates a regex validation {@link Rule} from the user's input and sets it
 * on the given expected field.
 * 
 */
public final class CreateRegexValidationRuleRepairer extends NodeRepairer {

	private static final String SUCCESS_MESSAGE = "Successfully replaced expected value with regex";

	@Override
	public ConsoleActionResult.ResultSummary processField(final MessageFieldNode expectedField, final MessageFieldNode receivedField, final Window window,
			final RulesCacheStatusManagementStrategy rulesCacheStatusManagementStrategy) {
		Rule rule = MessageDifferenceRuleHelper.showRegexValueDialog(expectedField, receivedField, FieldActionCategory.VALIDATE, window);
		if (rule != null) {
			RuleCacheRegistry.getInstance().setRuleOnPayload(expectedField, rule);
			// Runs only after the rule is stored; for a field that is not a message it clears the
			// rule cache ignores and turns rule lookup on.
			enableIgnoreRulesForExpectedMessageFieldNode(expectedField);
			return ConsoleActionResult.createPassed(SUCCESS_MESSAGE, expectedField);
		}
		return ConsoleActionResult.createCancelled();
	}
}
