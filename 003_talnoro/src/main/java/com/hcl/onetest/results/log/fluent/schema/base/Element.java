package com.hcl.onetest.results.log.fluent.schema.base;

/** The base of every activity and element of the log: what a new activity is created under. */
public interface Element {
}
