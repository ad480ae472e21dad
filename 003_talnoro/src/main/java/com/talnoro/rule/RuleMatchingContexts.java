package com.talnoro.rule;

/** The contexts of the rules that the program itself uses. */
public enum RuleMatchingContexts implements RuleMatchingContext {
	/** Rules that validate and filter the fields of messages. */
	DEFAULT,
	/** Rules that record the type of data a field holds. */
	FIELD_TYPE,
	/** Rules of messages received by a static virtual application. */
	STATIC_VAPP_IN,
	/** Rules of messages sent by a static virtual application. */
	STATIC_VAPP_OUT
}
