/*
 * Overwrites the expected field with the actual field after the user picks how rule-cache rules
 * are handled, and CANCEL leaves the field untouched. A memento of the expected field is taken
 * before copyOf and applied afterwards, and any warnings it reports then turn the result into a
 * failure. A JSON object field also takes over the actual field's action group. The DISABLE option
 * additionally disables the category's cached rules.
 */
package com.talnoro.ghTester.repair.message;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeImpl;
import com.talnoro.a3.a3utils.message.repair.RepairResult;
import com.talnoro.a3.a3utils.message.repair.RepairResult.ResultSummary;
import com.talnoro.a3.a3utils.message.repair.memento.MessageFieldNodeMemento;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.ghTester.gui.messagerepair.OverwriteMessageRepairHandler;
import com.talnoro.ghTester.gui.workspace.ui.actions.RuleCacheStatusManagement;
import com.talnoro.ghTester.gui.workspace.ui.actions.RuleCacheStatusManagement.OverwriteOptions;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.Window;

/**
 * Used to overwrite an expected value with an evaluated value
 *
 */
public final class OverwriteExpectedFieldRepairer extends FieldRepairer {
	static final String SUCCESS_MESSAGE = GHMessages.OverwriteExpectedFieldRepairer_successfullyOverwritten;
	static final String FAILURE_MESSAGE = GHMessages.OverwriteExpectedFieldRepairer_failedToOverwrite;

	private static final String JSON_OBJECT = "Object";

	@Override
	public ResultSummary repair(MessageFieldNode expectedMessageFieldNode,
			MessageFieldNode actualMessageFieldNode,
			FieldActionCategory fieldActionCategory,
			RuleCacheStatusManagement ruleCacheStatusManagement,
			Window parent) {
		OverwriteOptions showOverwriteDialog = ruleCacheStatusManagement
				.doHandle(expectedMessageFieldNode);
		// Read from the actual field. For a JSON object this group object is later handed to the
		// expected field's setter.
		FieldActionGroup actualFieldActionsGroup = actualMessageFieldNode.getFieldActionGroup();
		if (showOverwriteDialog != OverwriteOptions.CANCEL) {
			// Must be created before copyOf replaces the expected field's contents, so it holds
			// the state from before the overwrite.
			MessageFieldNodeMemento memento = OverwriteMessageRepairHandler.createMemento(expectedMessageFieldNode, fieldActionCategory);
			expectedMessageFieldNode.copyOf(actualMessageFieldNode,	RepairerUtils.getActionMappingStrategy(fieldActionCategory));
			memento.apply(expectedMessageFieldNode);
			
			// for a JSON 'object' take over the actual field actions and enable the first one
			if(JSON_OBJECT.equals(((MessageFieldNodeImpl)actualMessageFieldNode).getMetaType()) ){
			    expectedMessageFieldNode.setFieldActionGroup(actualFieldActionsGroup);
			    // The first action of the taken-over group is switched on whatever its previous
			    // state.
			    expectedMessageFieldNode.getFieldActionGroup().getFirst().setEnabled(true);
			}
			
			// Only DISABLE touches the cached rules; any other non-cancel option keeps them.
			if (showOverwriteDialog == RuleCacheStatusManagement.OverwriteOptions.DISABLE) {
                RepairerUtils.disableRulesForCategory(expectedMessageFieldNode, fieldActionCategory);
			}
			// Warnings are read after the memento was applied, and an empty list is the only
			// passing case.
			if (memento.getWarnings(expectedMessageFieldNode).isEmpty()) {
				return RepairResult.createPassed(SUCCESS_MESSAGE, expectedMessageFieldNode);
			} else {
				return RepairResult.createFailed(FAILURE_MESSAGE, memento.getWarnings(expectedMessageFieldNode));
			}
		}
		return RepairResult.createCancelled();
	}

	/**
	 * Disables the rules of the rule cache that validate the field.
	 */
	static void disableValidationRules(MessageFieldNode expectedField) {
		// Fixed to the VALIDATE category, whichever category a repair works on.
		RepairerUtils.disableRulesForCategory(expectedField, FieldActionCategory.VALIDATE);
	}

	@Override
	public String getRepairName() {
		return GHMessages.OverwriteExpectedFieldRepairer_overwriteExpectedField;
	}
}
