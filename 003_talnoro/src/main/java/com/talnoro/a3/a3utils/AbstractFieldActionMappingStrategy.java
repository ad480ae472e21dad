package com.talnoro.a3.a3utils;

/**
 * The base of the mapping strategies that callers write inline.
 */
public abstract class AbstractFieldActionMappingStrategy implements FieldActionMappingStrategy {

	@Override
	public abstract void map(MessageFieldNode source, MessageFieldNode target);
}
