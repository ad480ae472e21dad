package com.talnoro.a3.a3utils;

import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionFactory;
import com.talnoro.type.Type;

/**
 * The node of a message expected: its primary actions validate the received content, and its
 * filter actions decide whether a received message is the one waited for.
 */
public class SubscriberMessageFieldNode extends MessageFieldNodeImpl {

	public SubscriberMessageFieldNode() {
		super();
	}

	public SubscriberMessageFieldNode(final String name, final Type type) {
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
		return Factories.SUBSCRIBE;
	}
}
