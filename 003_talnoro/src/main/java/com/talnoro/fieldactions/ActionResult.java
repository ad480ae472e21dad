package com.talnoro.fieldactions;

import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;

/** What one field action found on one field. */
public interface ActionResult {

	ResultLevel getStatus();

	String getMessage();

	FieldAction getFieldAction();

	/** The category of the action, or null where there is no action. */
	default FieldActionCategory getFieldActionCategory() {
		return getFieldAction() == null ? null : FieldActionCategory.forOuterType(getFieldAction().getOuterType());
	}

	/** The expected (source) field. */
	FieldActionObject getSourceObject();

	/** The field the action was applied to. */
	FieldActionObject getInputObject();
}
