/*
 * Validates a received message against the message held in a tag. The expression is resolved
 * through the context's tag store whenever one is present, without checking the use-tags setting.
 * The resolved object is compared with the received value, first by equality and then by text. The
 * outcome is PASS or a WARNING naming the expression, and a missing tag gives FATAL.
 */
package com.talnoro.fieldactions.validate.messageTag;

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

import java.util.Objects;

/** Checks that a received message (or message part) equals the message held in a tag. */
public class MessageValidateTagAction extends TagExpressionAction {

	public static final String NAME = "Message Tag Validation"; //$NON-NLS-1$

	@Override
	public int getActionType() {
		return 102;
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
		final Object expected;
		try {
			// With no context or no tag store, the raw expression itself is compared with the
			// message.
			expected = context == null || context.getTagDataStore() == null ? getExpression()
					: new TagDataStoreTagReplacer(context.getTagDataStore()).processTaggedString(getExpression(), context, result, sourceNode);
		} catch (final TagNotFoundException e) {
			add(result, sourceNode, inputNode, ResultLevel.FATAL, e.getMessage());
			return;
		}
		final Object actual = inputNode.getAttribute(FieldActionObjectAttribute.VALUE);
		// Falls back to comparing text, so a message object and an equal text form still match;
		// two nulls also pass.
		if (Objects.equals(expected, actual) || (expected != null && actual != null && expected.toString().equals(actual.toString()))) {
			add(result, sourceNode, inputNode, ResultLevel.PASS, null);
		} else {
			// The failure text names the tag expression rather than the values, so large messages
			// are not copied into the result.
			add(result, sourceNode, inputNode, ResultLevel.WARNING, "The message does not equal the message in " + getExpression()); //$NON-NLS-1$
		}
	}

	/**
	 * Results whose level the collection does not support are not recorded.
	 */
	private void add(final ActionResultCollection result, final FieldActionObject sourceNode, final FieldActionObject inputNode, final ResultLevel level, final String message) {
		if (result.isStatusSupportted(level)) {
			result.add(new ActionResultImpl(sourceNode, inputNode, this, level, message));
		}
	}

	@Override
	public FieldAction cloneAction() {
		return copyTo(new MessageValidateTagAction());
	}
}
