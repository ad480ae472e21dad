package com.talnoro.a3.a3utils;

import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionFactory;
import com.talnoro.type.Type;

/**
 * The node of a message filter, as a receive or subscribe step and a stub's case hold it: its
 * primary actions are filters.
 */
public class FilterMessageFieldNode extends MessageFieldNodeImpl {

	public FilterMessageFieldNode() {
		super();
	}

	public FilterMessageFieldNode(final String name, final Type type) {
		super(name, type);
	}

	@Override
	public boolean isPublisher() {
		return false;
	}

	@Override
	public FieldActionCategory getPrimaryActionCategory() {
		return FieldActionCategory.FILTER;
	}

	@Override
	public FieldActionFactory getFieldActionFactory() {
		return Factories.FILTER;
	}
}
