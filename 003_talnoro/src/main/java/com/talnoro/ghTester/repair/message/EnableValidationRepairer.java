/*
 * Turns the expected field's validation actions back on as a repair step; with no dialog there is
 * no cancel path, so the result is always passed.
 */
package com.talnoro.ghTester.repair.message;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.message.repair.ConsoleActionResult;
import com.talnoro.ghTester.gui.workspace.ui.actions.RulesCacheStatusManagementStrategy;

import java.awt.Window;

/**
 * Enables the field-actions of the specified expected field. The expectedField
 * must not be null.
 * 
 */
public final class EnableValidationRepairer extends ChangeValidationRepairer {

	private static final String SUCCESS_MESSAGE = "Successfully enabled field validation"; //$NON-NLS-1$

	@Override
	public ConsoleActionResult.ResultSummary processField(final MessageFieldNode expectedField, final MessageFieldNode receivedField, final Window window,
			final RulesCacheStatusManagementStrategy rulesCacheStatusManagementStrategy) {
		// The helper first runs OverwriteExpectedFieldRepairer.disableValidationRules, then
		// enables outer-type-1 actions except types 5 and 6, which stay as that call left them.
		processField(receivedField, expectedField, ENABLED);
		return ConsoleActionResult.createPassed(SUCCESS_MESSAGE, expectedField);
	}
}
