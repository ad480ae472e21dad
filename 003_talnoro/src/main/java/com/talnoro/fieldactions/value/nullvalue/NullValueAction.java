/*
 * Clears the input node's VALUE to null and records PASS, whatever the node held before.
 */
package com.talnoro.fieldactions.value.nullvalue;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;

/** Sets the field's value to null (the field is sent empty, as null). */
public class NullValueAction extends FieldAction {

	public static final String NAME = "Null"; //$NON-NLS-1$

	@Override
	public int getActionType() {
		return 2;
	}

	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public int getOuterType() {
		return 0;
	}

	@Override
	public void process(final FieldActionProcessingContext context, final ActionResultCollection result, final FieldActionObject sourceNode, final FieldActionObject inputNode) {
		// The attribute is set to null rather than to an empty string.
		inputNode.setAttribute(FieldActionObjectAttribute.VALUE, null);
		// PASS is recorded only when the collection accepts that level.
		if (result.isStatusSupportted(ResultLevel.PASS)) {
			result.add(new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.PASS, null));
		}
	}

	@Override
	public FieldAction cloneAction() {
		// The action has no state beyond the base, so a base copy is a full clone.
		return copyBaseTo(new NullValueAction());
	}
}
