package com.talnoro.fieldactions;

import java.util.List;

/** The kinds of field action an actions editor offers per category, and how new ones are made. */
public interface FieldActionTypeMediator extends ActionTypeMediator {

	List<Class<? extends FieldAction>> getSupportedTypes(FieldActionCategory category);

	FieldAction getNewFieldActionInstance(FieldActionCategory category);

	/** Whether an action of the kind may be removed from the group. */
	boolean canRemoveAction(Class<? extends FieldAction> actionType, FieldActionGroup group);
}
