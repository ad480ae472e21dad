/*
 * Validates one field by comparing its value with the action's expression. The expression first
 * has its tags replaced from the context's tag store when tags are on. The comparison tries the
 * typed text of the received value first and then, when the field has a type, the expected text
 * parsed as that type. A missing tag gives FATAL, a mismatch gives WARNING with both values, and a
 * match gives PASS. The expression also serves as the editable value.
 */
package com.talnoro.fieldactions.validate.equality;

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
import com.talnoro.type.Type;

import java.text.ParseException;
import java.util.Objects;

/**
 * Checks that the field's value equals the expected value (the expression, with its tags
 * replaced). Where the field has a type, the expected text is read as that type first, so "1.0"
 * equals a double field holding 1.
 */
public class EqualityAction extends TagExpressionAction implements EditableFieldAction {

	public static final String NAME = "Equality"; //$NON-NLS-1$

	/**
	 * New equality actions start enabled.
	 */
	public EqualityAction() {
		this(true);
	}

	public EqualityAction(final boolean enabled) {
		setEnabled(enabled);
	}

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
		return 1;
	}

	/**
	 * The editable value and the expression are the same string, so editing one changes the other.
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
		// A null expression counts as empty text, which only matches a field with no value or with
		// empty text.
		String expected = getExpression() == null ? "" : getExpression(); //$NON-NLS-1$
		try {
			// Tags are replaced only when use-tags is on and a store is present; otherwise the
			// expression is compared literally.
			if (isUseTags() && context != null && context.getTagDataStore() != null) {
				final Object value = new TagDataStoreTagReplacer(context.getTagDataStore()).processTaggedString(expected, context, result, sourceNode);
				// A tag that resolves to null is compared as empty text.
				expected = value == null ? "" : value.toString(); //$NON-NLS-1$
			}
		} catch (final TagNotFoundException e) {
			add(result, sourceNode, inputNode, ResultLevel.FATAL, e.getMessage());
			return;
		}
		final Object actual = inputNode.getAttribute(FieldActionObjectAttribute.VALUE);
		final Object typeAttribute = inputNode.getAttribute(FieldActionObjectAttribute.TYPE);
		// A type attribute that is not a Type is ignored, and the value is compared as plain text.
		final Type type = typeAttribute instanceof Type ? (Type) typeAttribute : null;
		if (matches(expected, actual, type)) {
			add(result, sourceNode, inputNode, ResultLevel.PASS, null);
		} else {
			add(result, sourceNode, inputNode, ResultLevel.WARNING,
					"Expected [" + expected + "], received [" + asText(actual, type) + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	private static boolean matches(final String expected, final Object actual, final Type type) {
		if (actual == null) {
			// With no received value, the check passes only against empty expected text.
			return expected.isEmpty();
		}
		// Text comparison uses the type's own formatting when there is a type, so expected text
		// must match that form to pass here.
		if (expected.equals(asText(actual, type))) {
			return true;
		}
		if (type != null) {
			try {
				// For example, expected "1.0" may fail the text test against a value formatted as
				// "1" but pass here if valueOf("1.0") equals the value; parse errors count as a
				// mismatch.
				return Objects.equals(type.valueOf(expected), actual);
			} catch (final ParseException | RuntimeException e) {
				return false;
			}
		}
		return false;
	}

	private static String asText(final Object value, final Type type) {
		if (value == null) {
			return ""; //$NON-NLS-1$
		}
		return type != null ? type.toString(value) : value.toString();
	}

	private void add(final ActionResultCollection result, final FieldActionObject sourceNode, final FieldActionObject inputNode, final ResultLevel level, final String message) {
		if (result.isStatusSupportted(level)) {
			result.add(new ActionResultImpl(sourceNode, inputNode, this, level, message));
		}
	}

	@Override
	public FieldAction cloneAction() {
		return copyTo(new EqualityAction());
	}
}
