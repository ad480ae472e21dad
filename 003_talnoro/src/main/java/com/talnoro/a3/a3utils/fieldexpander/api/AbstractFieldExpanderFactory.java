package com.talnoro.a3.a3utils.fieldexpander.api;

/**
 * The base of the factories of field expanders whose properties are not edited.
 */
public abstract class AbstractFieldExpanderFactory implements IFieldExpanderFactory {

	@Override
	public IFieldExpanderPropertiesEditor createEditor() {
		return null;
	}
}
