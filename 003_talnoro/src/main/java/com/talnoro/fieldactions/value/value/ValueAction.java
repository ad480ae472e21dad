/*
 * Sets the input node's VALUE from the action's expression, which also serves as the editable
 * value through getValue and setValue. Tags are replaced only when isUseTags is on and a context
 * with a tag store is present. A missing tag records FATAL and leaves the node unchanged;
 * otherwise the value is written and PASS is recorded.
 */
package com.talnoro.fieldactions.value.value;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.EditableFieldAction;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;

/** Sets the field's value to the expression, with its tags replaced. */
public class ValueAction extends TagExpressionAction implements EditableFieldAction {

	public static final String NAME = "Value"; //$NON-NLS-1$

	@Override
	public int getActionType() {
		return 0;
	}

	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public int getOuterType() {
		return 0;
	}

	/**
	 * The editable value and the expression are one and the same, so editing the value changes
	 * what process writes.
	 */
	@Override
	public String getValue() {
		return getExpression();
	}

	@Override
	public void setValue(final String value) {
		setExpression(value);
	}

	@Override
	public void process(final FieldActionProcessingContext context, final ActionResultCollection result, final FieldActionObject sourceNode, final FieldActionObject inputNode) {
		Object value = getExpression();
		try {
			// If any of these conditions fails, the raw expression, which may be null, is written
			// as it is.
			if (isUseTags() && value != null && context != null && context.getTagDataStore() != null) {
				// The cast holds because value still holds the String from getExpression at this
				// point.
				value = new TagDataStoreTagReplacer(context.getTagDataStore()).processTaggedString((String) value, context, result, sourceNode);
			}
		} catch (final TagNotFoundException e) {
			if (result.isStatusSupportted(ResultLevel.FATAL)) {
				result.add(new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.FATAL, e.getMessage()));
			}
			return;
		}
		// Null is written as-is when the expression is null.
		inputNode.setAttribute(FieldActionObjectAttribute.VALUE, value);
		if (result.isStatusSupportted(ResultLevel.PASS)) {
			result.add(new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.PASS, null));
		}
	}

	@Override
	public FieldAction cloneAction() {
		return copyTo(new ValueAction());
	}
}
