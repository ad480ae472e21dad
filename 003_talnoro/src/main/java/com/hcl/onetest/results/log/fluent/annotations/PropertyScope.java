package com.hcl.onetest.results.log.fluent.annotations;

/** Whether a property belongs to the activity or to the event being logged. */
public enum PropertyScope {
	ACTIVITY, EVENT
}
