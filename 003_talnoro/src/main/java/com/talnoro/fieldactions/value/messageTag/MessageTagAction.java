/*
 * Sets the input node's VALUE to the action's expression, with tags resolved through a
 * TagDataStoreTagReplacer over the context's store. Without a context or store, the expression is
 * used as it is. Unlike ValueAction, this does not consult isUseTags. A missing tag records FATAL
 * and returns before the node is changed; otherwise the value is written and PASS is recorded.
 */
package com.talnoro.fieldactions.value.messageTag;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;

/** Sets a whole message (or message part) from the value of a tag, kept with its type. */
public class MessageTagAction extends TagExpressionAction {

	public static final String NAME = "Message Tag"; //$NON-NLS-1$

	@Override
	public int getActionType() {
		return 101;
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
		final Object value;
		try {
			// The replacer also receives the context, the result collection and the source node.
			value = context == null || context.getTagDataStore() == null ? getExpression()
					: new TagDataStoreTagReplacer(context.getTagDataStore()).processTaggedString(getExpression(), context, result, sourceNode);
		} catch (final TagNotFoundException e) {
			if (result.isStatusSupportted(ResultLevel.FATAL)) {
				result.add(new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.FATAL, e.getMessage()));
			}
			// Returning here leaves the node's previous value in place.
			return;
		}
		// The value is written before PASS is reported, so later readers of the result see the
		// node already updated.
		inputNode.setAttribute(FieldActionObjectAttribute.VALUE, value);
		if (result.isStatusSupportted(ResultLevel.PASS)) {
			result.add(new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.PASS, null));
		}
	}

	@Override
	public FieldAction cloneAction() {
		return copyTo(new MessageTagAction());
	}
}
