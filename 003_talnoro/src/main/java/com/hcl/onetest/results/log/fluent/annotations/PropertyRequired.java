package com.hcl.onetest.results.log.fluent.annotations;

/** Whether a property must have a value; a missing optional one is left out. */
public enum PropertyRequired {
	TRUE, FALSE
}
