package com.talnoro.a3.a3utils.fieldexpander.api;

/**
 * The base of the field expanders whose nodes stay expanded when the message is stored or run:
 * only an explicit {@link #collapseField} writes their content back.
 */
public abstract class AbstractNonCollapsibleFieldExpander extends AbstractFieldExpander {

	protected AbstractNonCollapsibleFieldExpander(final FieldExpanderProperties properties) {
		super(properties);
	}
}
