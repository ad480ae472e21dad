/*
 * Environment task activity, logged as a test under the test schema rather than as a plain
 * element.
 */
package com.talnoro.ghTester.runtime.logging.ctrdp;

import com.hcl.onetest.results.log.fluent.annotations.LogActivity;
import com.hcl.onetest.results.log.fluent.schema.test.Test;

@LogActivity(extend=Test.class)
public interface ApiEnvironmentTask extends ApiTestableElement {}
