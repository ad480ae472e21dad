package com.talnoro.ghTester.runtime.logging.ctrdp;

import com.hcl.onetest.results.log.fluent.annotations.LogActivity;
import com.hcl.onetest.results.log.fluent.schema.functional.FunctionalTestSuite;
import com.hcl.onetest.results.log.fluent.schema.test.Test;

/**
 * Represents a test suite activity, modeled as a functional test suite.
 *
 */
@LogActivity(extend = Test.class)
public interface ApiSuite extends ApiTestableElement, FunctionalTestSuite {

}
