package com.talnoro.a3.a3utils.fieldexpander.api;

/**
 * Creates the field expanders of one kind ({@link FieldExpanderPlugin}).
 */
public interface IFieldExpanderFactory {

	IFieldExpander createFieldExpanderInstance(FieldExpanderProperties properties);

	/** @return an editor of the expander's properties, or null when it takes none */
	IFieldExpanderPropertiesEditor createEditor();
}
