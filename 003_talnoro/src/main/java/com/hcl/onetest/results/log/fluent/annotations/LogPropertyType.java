package com.hcl.onetest.results.log.fluent.annotations;

/** How a property's text is read: as it is, or as a JSON document. */
public enum LogPropertyType {
	STRING, JSON
}
