/*
 * Checks the input value by having the source node's TYPE attribute parse it with valueOf. A
 * ParseException or RuntimeException produces a WARNING that includes the value, the type name and
 * the exception message. Otherwise the result is PASS, which includes the cases of no source node,
 * a TYPE that is not a Type, and a null value.
 */
package com.talnoro.fieldactions.validate.type;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.type.Type;

import java.text.ParseException;

/** Checks that the field's value can be read as the field's type. */
public class TypeAction extends FieldAction {

	public static final String NAME = "Type"; //$NON-NLS-1$

	@Override
	public int getActionType() {
		return 7;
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
		// The source node may be null; that counts as having no type.
		final Object type = sourceNode == null ? null : sourceNode.getAttribute(FieldActionObjectAttribute.TYPE);
		final Object value = inputNode.getAttribute(FieldActionObjectAttribute.VALUE);
		String failure = null;
		// A null value or a missing Type skips the check, so failure stays null and the result is
		// PASS.
		if (type instanceof Type && value != null) {
			try {
				((Type) type).valueOf(value);
			} catch (final ParseException | RuntimeException e) {
				// Example: a value "abc" for a type named Integer gives "[abc] is not a valid
				// Integer: " followed by the exception text.
				failure = "[" + value + "] is not a valid " + ((Type) type).getName() + ": " + e.getMessage(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		// A failed parse is reported as a warning, not as fatal.
		final ResultLevel level = failure == null ? ResultLevel.PASS : ResultLevel.WARNING;
		if (result.isStatusSupportted(level)) {
			result.add(new ActionResultImpl(sourceNode, inputNode, this, level, failure));
		}
	}

	@Override
	public FieldAction cloneAction() {
		// Only the base state is copied, because this action holds no fields of its own.
		return copyBaseTo(new TypeAction());
	}
}
