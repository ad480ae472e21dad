/*
 * Validates only whether a field's value is null, with expectsNull choosing the wanted outcome.
 * The result is PASS or a WARNING; there is no FATAL path, and the action has no settings, so
 * cloning copies only the base state.
 */
package com.talnoro.fieldactions.validate.nullcomparison;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;

/** Checks that the field's value is null. */
public class IsNullEqualityAction extends FieldAction {

	public static final String NAME = "Is Null"; //$NON-NLS-1$

	/** The outcome wanted: null for this action, not null for its subclass. */
	protected boolean expectsNull() {
		return true;
	}

	@Override
	public int getActionType() {
		return 5;
	}

	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public int getOuterType() {
		return 1;
	}

	@Override
	public void process(final FieldActionProcessingContext context, final ActionResultCollection result, final FieldActionObject sourceNode, final FieldActionObject inputNode) {
		final Object value = inputNode.getAttribute(FieldActionObjectAttribute.VALUE);
		// Passes when null-ness matches the wanted outcome; for example, value "x" with
		// expectsNull true gives false == true, so the check fails.
		final boolean pass = (value == null) == expectsNull();
		final ResultLevel level = pass ? ResultLevel.PASS : ResultLevel.WARNING;
		if (result.isStatusSupportted(level)) {
			// A failure reports the received value when null was expected, and "received null"
			// otherwise.
			result.add(new ActionResultImpl(sourceNode, inputNode, this, level,
					pass ? null : (expectsNull() ? "Expected null, received [" + value + "]" : "Expected a value, received null"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	@Override
	public FieldAction cloneAction() {
		// There are no fields of its own, so copyBaseTo is enough.
		return copyBaseTo(new IsNullEqualityAction());
	}
}
