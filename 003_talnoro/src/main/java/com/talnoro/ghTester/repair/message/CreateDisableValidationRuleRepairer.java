package com.talnoro.ghTester.repair.message;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.message.repair.ConsoleActionResult;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.ghTester.gui.workspace.ui.actions.MessageDifferenceRuleHelper;
import com.talnoro.ghTester.gui.workspace.ui.actions.RulesCacheStatusManagementStrategy;
import com.talnoro.lang.Visitor;
import com.talnoro.rule.Rule;
import com.talnoro.rule.RuleCacheRegistry;

import java.awt.Window;

/**
 * Creates a new {@link Rule} with the entered comment, holding a copy of the
 * expected field's actions with the validation actions disabled, and sets it
 * on the expected field.
 *
 */
public final class CreateDisableValidationRuleRepairer extends NodeRepairer {

	private static final String SUCCESS_MESSAGE = "Field Validation Disabled";

	@Override
	public ConsoleActionResult.ResultSummary processField(final MessageFieldNode expectedField, final MessageFieldNode receivedField, final Window window,
			final RulesCacheStatusManagementStrategy rulesCacheStatusManagementStrategy) {
		final Rule rule = MessageDifferenceRuleHelper.showCommentDialog(window);
		// A null rule means the comment dialog was not confirmed; the field is left untouched and
		// a cancelled result is returned.
		if (rule != null) {
			//copy the old actions into our new rule with the only difference that the validation actions are disabled
			rule.setFieldActionGroup(new FieldActionGroup(expectedField.getFieldActionGroup(), new Visitor<FieldAction>() {
				@Override
				public void visit(FieldAction action) {
					// Every action with outer type 1 is disabled in the copy, with no exclusion
					// list as in ChangeValidationRepairer; all other actions keep their state.
					if (action.getOuterType() == 1) {
						action.setEnabled(false);
					}
				}
			}));
			rule.setFilterActionGroup(new FieldActionGroup(expectedField.getFilterActionGroup()));
			RuleCacheRegistry.getInstance().setRuleOnPayload(expectedField, rule);
			// Runs after the rule is stored; for non-message fields it clears cache ignores and
			// turns rule lookup on.
			enableIgnoreRulesForExpectedMessageFieldNode(expectedField);
			return ConsoleActionResult.createPassed(SUCCESS_MESSAGE, expectedField);
		}
		return ConsoleActionResult.createCancelled();
	}

	@Override
	public boolean isReceivedFieldRequired() {
		return false;
	}
}
