/*
 * Declares the stub activity as a logging activity that extends the test type, with a single own
 * event, complete, which records the end at the given timestamp and marks it as a secondary test
 * event.
 */
package com.talnoro.ghTester.runtime.logging.ctrdp;

import com.hcl.onetest.results.log.fluent.annotations.LogActivity;
import com.hcl.onetest.results.log.fluent.annotations.LogEvent;
import com.hcl.onetest.results.log.fluent.annotations.LogTime;
import com.hcl.onetest.results.log.fluent.schema.test.Test;
import com.hcl.onetest.results.log.fluent.schema.test.TestSecondaryEvent;

/**
 * API for stub activity, this is modeled as a test.
 *
 */
@LogActivity(extend = Test.class)
public interface ApiStub extends ApiBaseElement {

	/**
	 * Declared by extending the schema event named "end", while the sibling interfaces use the
	 * end-event annotation directly.
	 */
	@TestSecondaryEvent
	@LogEvent(extend = "end")
	void complete(
			@LogTime long timestamp
	);
}
