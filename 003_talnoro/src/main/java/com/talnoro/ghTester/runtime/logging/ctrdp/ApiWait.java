/*
 * Declares the wait activity as a functional step under the base element type; its one own event,
 * complete, closes the activity at the given timestamp and is marked as a secondary test event.
 */
package com.talnoro.ghTester.runtime.logging.ctrdp;

import com.hcl.onetest.results.log.fluent.annotations.LogActivity;
import com.hcl.onetest.results.log.fluent.annotations.LogEndEvent;
import com.hcl.onetest.results.log.fluent.annotations.LogTime;
import com.hcl.onetest.results.log.fluent.schema.base.Element;
import com.hcl.onetest.results.log.fluent.schema.functional.FunctionalStep;
import com.hcl.onetest.results.log.fluent.schema.test.TestSecondaryEvent;

/**
 * API for the wait activity, tagged as a functional step.
 *
 */
@LogActivity(extend = Element.class)
public interface ApiWait extends ApiBaseElement, FunctionalStep{

	/**
	 * Only a timestamp is logged here, so a wait carries no verdict of its own.
	 */
	@TestSecondaryEvent
	@LogEndEvent
	void complete(
			@LogTime long timestamp
	);
}
