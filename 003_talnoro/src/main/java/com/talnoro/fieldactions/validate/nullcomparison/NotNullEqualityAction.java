package com.talnoro.fieldactions.validate.nullcomparison;

import com.talnoro.fieldactions.FieldAction;

/** Checks that the field has a value (is not null). */
public class NotNullEqualityAction extends IsNullEqualityAction {

	public static final String NAME = "Is Not Null"; //$NON-NLS-1$

	@Override
	protected boolean expectsNull() {
		return false;
	}

	@Override
	public int getActionType() {
		return 6;
	}

	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public FieldAction cloneAction() {
		return copyBaseTo(new NotNullEqualityAction());
	}
}
