package com.talnoro.fieldactions;

/** A mediator that supports the kinds its categories list, and lets any action be removed. */
public abstract class AbstractFieldActionTypeMediator implements FieldActionTypeMediator {

	@Override
	public boolean isSupportedAction(final Class<? extends FieldAction> actionType) {
		for (final FieldActionCategory category : FieldActionCategory.values()) {
			if (getSupportedTypes(category).contains(actionType)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean canRemoveAction(final Class<? extends FieldAction> actionType, final FieldActionGroup group) {
		return true;
	}
}
