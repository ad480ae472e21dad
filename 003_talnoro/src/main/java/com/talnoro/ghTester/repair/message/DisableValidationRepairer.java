/*
 * Turns off the expected field's validation actions as a repair step; with no dialog there is no
 * cancel path, so the result is always passed.
 */
package com.talnoro.ghTester.repair.message;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.message.repair.ConsoleActionResult;
import com.talnoro.ghTester.gui.workspace.ui.actions.RulesCacheStatusManagementStrategy;

import java.awt.Window;

/**
 * Disables the field-actions of the specified expected field. The expectedField
 * must not be null.
 * 
 */
public final class DisableValidationRepairer extends ChangeValidationRepairer {

	private static final String SUCCESS_MESSAGE = "Successfully disabled field validation"; //$NON-NLS-1$

	@Override
	public ConsoleActionResult.ResultSummary processField(final MessageFieldNode expectedField, final MessageFieldNode receivedField, final Window window,
			final RulesCacheStatusManagementStrategy rulesCacheStatusManagementStrategy) {
		// The inherited helper skips outer-type-1 actions whose action type is 5 or 6, leaving
		// them as its earlier rule-disabling call set them.
		processField(receivedField, expectedField, DISABLED);
		return ConsoleActionResult.createPassed(SUCCESS_MESSAGE, expectedField);
	}
}
