package com.talnoro.ghTester.repair.message;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.message.repair.ConsoleActionResult;
import com.talnoro.ghTester.gui.workspace.ui.actions.RulesCacheStatusManagementStrategy;

import java.awt.Window;

/**
 * Sub classes should always be stateless. This is used to modify both an
 * expected field and a received field.
 * 
 */
public abstract class NodeRepairer {

	/**
	 * Processes both the fields
	 */
	public abstract ConsoleActionResult.ResultSummary processField(MessageFieldNode expectedField, MessageFieldNode receivedField, Window window,
			RulesCacheStatusManagementStrategy rulesCacheStatusManagementStrategy);

	/**
	 * This method should be overridden if repairer does not require a received field to be present.
	 * <br/><br/>
	 * For instance {@link ChangeValidationRepairer} should disregard the received field as its not required 
	 * because it is only changing the validation which is a part of the expected field
	 * @return whether a received field is required
	 */
	public boolean isReceivedFieldRequired() {
		// Default is that a received field is needed; repairers that only change the expected
		// field return false.
		return true;
	}

	/**
	 * Clears the rule cache ignores and enables rule lookup for the provided
	 * expected field, unless it is a message.
	 */
	static void enableIgnoreRulesForExpectedMessageFieldNode(final MessageFieldNode expectedField) {
		// Message nodes keep their ignores and lookup setting; for other fields, passing null
		// clears every ignored category.
		if(!expectedField.isMessage()){
			expectedField.setFieldActionCategoryRuleCacheIgnores(null);
			expectedField.setRuleLookupEnabled(true);
		}
	}
}
