package com.hcl.onetest.results.log.fluent.schema.functional;

/** The functional test schema's trait of an activity that is a Test of a report. */
public interface FunctionalTest {
}
