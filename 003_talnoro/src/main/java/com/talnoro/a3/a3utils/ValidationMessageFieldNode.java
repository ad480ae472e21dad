package com.talnoro.a3.a3utils;

import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionFactory;
import com.talnoro.type.Type;

/**
 * The node of an output that a step only validates, such as a command's output and exit code.
 */
public class ValidationMessageFieldNode extends MessageFieldNodeImpl {

	public ValidationMessageFieldNode() {
		super();
	}

	public ValidationMessageFieldNode(final String name, final Type type) {
		super(name, type);
	}

	@Override
	public boolean isPublisher() {
		return false;
	}

	@Override
	public FieldActionCategory getPrimaryActionCategory() {
		return FieldActionCategory.VALIDATE;
	}

	@Override
	public FieldActionFactory getFieldActionFactory() {
		return Factories.VALIDATE;
	}
}
