package com.talnoro.ghTester.runtime.logging.ctrdp;

import com.hcl.onetest.results.log.fluent.annotations.LogActivity;
import com.hcl.onetest.results.log.fluent.schema.functional.FunctionalTest;
import com.hcl.onetest.results.log.fluent.schema.test.Test;

/**
 * Represents a test case activity, modeled as a functional test.
 *
 */
@LogActivity(extend =Test.class)
public interface ApiTest extends ApiTestableElement, FunctionalTest {

}
