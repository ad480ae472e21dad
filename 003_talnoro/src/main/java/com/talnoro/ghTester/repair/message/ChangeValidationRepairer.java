package com.talnoro.ghTester.repair.message;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;

import java.util.Arrays;
import java.util.List;

/**
 * @see NodeRepairer
 */
public abstract class ChangeValidationRepairer extends NodeRepairer {

	protected static boolean ENABLED = true;

	protected static boolean DISABLED = false;

	@SuppressWarnings("boxing")
	public static final List<Integer> IGNORED_INNER_ACTION_TYPES = Arrays
			.asList(5, 6);

	/**
	 * Enables or disables the validation field-actions of the expected field,
	 * except those with an ignored inner action type.
	 * @param receivedField the received field
	 * @param expectedField the expected field to modify
	 * @param enabled true to enable and false to disable
	 */
	protected static final void processField(MessageFieldNode receivedField, MessageFieldNode expectedField, boolean enabled) {

		OverwriteExpectedFieldRepairer.disableValidationRules(expectedField);
		
		for (final FieldAction action : expectedField.getFieldActionGroup()) {
			// Only actions whose outer type is 1 are switched; those whose action type is in
			// IGNORED_INNER_ACTION_TYPES keep their current state, whether enabling or disabling.
			if (action.getOuterType() == 1 && !IGNORED_INNER_ACTION_TYPES.contains(action.getActionType())) {
				action.setEnabled(enabled);
			}
		}
	}

	@Override
	public boolean isReceivedFieldRequired() {
		// Only the expected field's actions are changed, so this repair does not need a received
		// field.
		return false;
	}
}
