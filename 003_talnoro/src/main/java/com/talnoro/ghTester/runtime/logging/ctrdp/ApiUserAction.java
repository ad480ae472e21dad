package com.talnoro.ghTester.runtime.logging.ctrdp;

import com.hcl.onetest.results.log.Verdict;
import com.hcl.onetest.results.log.fluent.annotations.LogActivity;
import com.hcl.onetest.results.log.fluent.annotations.LogEvent;
import com.hcl.onetest.results.log.fluent.annotations.LogProperty;
import com.hcl.onetest.results.log.fluent.annotations.LogTime;
import com.hcl.onetest.results.log.fluent.annotations.PropertyScope;
import com.hcl.onetest.results.log.fluent.schema.base.Element;
import com.hcl.onetest.results.log.fluent.schema.functional.FunctionalStep;
import com.hcl.onetest.results.log.fluent.schema.functional.traits.FunctionalStepProperty;
import com.hcl.onetest.results.log.fluent.schema.test.TestSchema;

/**
 * API for the user action activity, which is completed with a verdict.
 *
 */
@LogActivity(extend = Element.class)
public interface ApiUserAction extends ApiBaseElement, FunctionalStep {
	/**
	 * Completes the activity with a Verdict.
	 *
	 * @param timestamp
	 *            The endtime of event
	 * @param verdict
	 *            The verdict of the event
	 */
	@LogEvent(extend = "end", implement = TestSchema.VerdictEvent.class, extendFrom = Element.class)
	void complete(
			@LogTime long timestamp
			,@LogProperty(name="verdict", scope=PropertyScope.EVENT) @FunctionalStepProperty Verdict verdict
	);
}
