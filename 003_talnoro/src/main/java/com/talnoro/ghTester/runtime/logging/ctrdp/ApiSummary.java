package com.talnoro.ghTester.runtime.logging.ctrdp;

import com.hcl.onetest.results.log.fluent.annotations.LogActivity;
import com.hcl.onetest.results.log.fluent.annotations.LogEndEvent;
import com.hcl.onetest.results.log.fluent.annotations.LogTime;
import com.hcl.onetest.results.log.fluent.schema.base.Element;
import com.hcl.onetest.results.log.fluent.schema.functional.FunctionalStep;
import com.hcl.onetest.results.log.fluent.schema.test.TestSecondaryEvent;

/**
 * API for the summary activity, it is a functional step.
 *
 */
@LogActivity(extend = Element.class)
public interface ApiSummary extends ApiBaseElement, FunctionalStep {

	/**
	 * Complete method. This is called to finish the activity.
	 *
	 * @param timestamp
	 *            the end timestamp
	 */
	@LogEndEvent
	@TestSecondaryEvent
	void complete(
			@LogTime long timestamp
	);
}
