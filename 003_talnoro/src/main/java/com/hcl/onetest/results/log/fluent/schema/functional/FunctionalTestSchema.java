package com.hcl.onetest.results.log.fluent.schema.functional;

import com.hcl.onetest.results.log.fluent.annotations.LogSchema;

/** The functional test schema: tests, suites and the steps of a functional report. */
@LogSchema(namespace = "com.hcl.onetest.functional", version = 1)
public interface FunctionalTestSchema {
}
