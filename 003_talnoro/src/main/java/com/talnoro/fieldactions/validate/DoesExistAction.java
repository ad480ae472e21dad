package com.talnoro.fieldactions.validate;

import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;

/**
 * Checks that an expected field is present in the received message. The processors report it for
 * an expected field that has no received counterpart.
 */
public class DoesExistAction extends FieldAction {

	public static final String NAME = "Does Exist"; //$NON-NLS-1$

	/** @return the failed check for an expected field that the received message does not hold */
	public static ActionResult getFailureResult(final FieldActionObject expected) {
		return new ActionResultImpl(expected, null, new DoesExistAction(), ResultLevel.WARNING,
				"Expected field [" + expected.getAttribute(FieldActionObjectAttribute.NAME) + "] does not exist"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public int getActionType() {
		return 8;
	}

	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public int getOuterType() {
		return FieldActionCategory.VALIDATE.getOuterType();
	}

	@Override
	public void process(final FieldActionProcessingContext context, final ActionResultCollection result, final FieldActionObject sourceNode, final FieldActionObject inputNode) {
		final ActionResult r = inputNode == null ? getFailureResult(sourceNode) : new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.PASS, null);
		if (result.isStatusSupportted(r.getStatus())) {
			result.add(r);
		}
	}

	@Override
	public FieldAction cloneAction() {
		final DoesExistAction copy = new DoesExistAction();
		copy.setEnabled(isEnabled());
		copy.setName(getName());
		return copy;
	}
}
