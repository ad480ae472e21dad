package com.hcl.onetest.results.log.fluent.schema.test;

import com.hcl.onetest.results.log.fluent.annotations.LogSchema;

/** The test schema: tests, messages sent and received, and their verdicts. */
@LogSchema(namespace = "com.hcl.onetest.test", version = 1)
public interface TestSchema {

	/** The event that gives a verdict. */
	interface VerdictEvent {
	}
}
