package com.talnoro.fieldactions.value.messageChildrenAction;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;

/**
 * The value of a message (or message part) that its fields make up: the node keeps its fields, and
 * while the action is enabled their own actions set them; disabled, the fields are left as they are.
 */
public class MessageChildrenAction extends FieldAction {

	public static final String NAME = "Message Children"; //$NON-NLS-1$

	@Override
	public int getActionType() {
		return 100;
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
		if (result.isStatusSupportted(ResultLevel.PASS)) {
			result.add(new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.PASS, null));
		}
	}

	@Override
	public FieldAction cloneAction() {
		return copyBaseTo(new MessageChildrenAction());
	}
}
