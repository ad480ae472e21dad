/*
 * Tells the field-action editor which action classes an SQL query may use: category outer type 1
 * offers the primitive validate actions, 2 the store actions, and any other type none. New actions
 * come from the shared factory, and an action may be removed only while its group holds more than
 * one.
 */
package com.talnoro.ghTester.resources.gui.sql;

import com.talnoro.fieldactions.AbstractFieldActionTypeMediator;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.fieldactions.validate.ValidateAction;

import java.util.Collections;
import java.util.List;

public class SQLQueryActionTypeMediator  extends AbstractFieldActionTypeMediator {

	@Override
	public List<Class<? extends FieldAction>> getSupportedTypes(FieldActionCategory cat) {
		switch (cat.getOuterType()) {
		case 1	: return ValidateAction.SUPPORTED_ACTIONS.get(ValidateAction.ValidateActionTypes.VALIDATE_PRIMITIVE);
		case 2	: return StoreAction.TYPES;
		default	: return Collections.emptyList();
		}
	}

	@Override
	public boolean isSupportedAction(Class<? extends FieldAction> actionClass) {

		// Accepts a class found in either list, whatever the category.
		if (StoreAction.TYPES.contains(actionClass) || ValidateAction.SUPPORTED_ACTIONS.get(ValidateAction.ValidateActionTypes.VALIDATE_PRIMITIVE).contains(actionClass)) return true;

		return false;
	}

	@Override
	public FieldAction getNewFieldActionInstance(FieldActionCategory cat) {
		return MessageFieldActionFactory.getFieldActionInstance(cat, null);
	}

	@Override
	public boolean canRemoveAction(Class<? extends FieldAction> actionClass, FieldActionGroup group) {

		// A group of one would be left empty, so its last action stays.
		if (group.size() > 1) return true;

		return false;

	}

}
