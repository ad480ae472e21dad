package com.talnoro.ghTester.runtime.logging.ctrdp;

import com.hcl.onetest.results.log.Verdict;
import com.hcl.onetest.results.log.fluent.annotations.LogEndEvent;
import com.hcl.onetest.results.log.fluent.annotations.LogProperty;
import com.hcl.onetest.results.log.fluent.annotations.LogTime;
import com.hcl.onetest.results.log.fluent.annotations.PropertyScope;
import com.hcl.onetest.results.log.fluent.schema.test.TestSecondaryEvent;
import com.hcl.onetest.results.log.fluent.schema.test.TestVerdictEvent;

/**
 * API for the part of a test or suite that deals with the summary.
 *
 */
public interface ApiTestableElement extends ApiBaseElement{

	/**
	 * Both this method and summary are end events, so either one closes the activity. This one
	 * carries only the end time, while summary also reports the verdict and run statistics. Every
	 * summary value except the verdict is a string logged as an event-scoped property under the
	 * name given, so renaming a property changes what readers of the log see.
	 */
	@LogEndEvent
	@TestSecondaryEvent
	void complete(
			@LogTime long timestamp
	);

	/**
	 * Summary method. This gives stats on the run.
	 *
	 * @param timestamp
	 *            the end timestamp
	 * @param verdict
	 *            The end verdict
	 * @param overallStatus
	 *            The overall status property
	 * @param iterationCount
	 *            A string representing how many iterations
	 * @param failedIterations
	 *            A string representing the failed iterations
	 * @param infoMessages
	 *            A string representing how many info messages
	 * @param warningMessages
	 *            A string representing how many warning messages
	 * @param errorMessages
	 *            A string representing how many error messages
	 */
	@LogEndEvent
	@TestVerdictEvent
	void summary(
			@LogTime long timestamp
			,@LogProperty(name="verdict", scope=PropertyScope.EVENT ) Verdict verdict
			,@LogProperty(name="overallStatus", scope=PropertyScope.EVENT) String overallStatus
			,@LogProperty(name="iterationCount", scope=PropertyScope.EVENT) String iterationCount
			,@LogProperty(name="failedCount", scope=PropertyScope.EVENT) String failedCount
			,@LogProperty(name="failedIterations", scope=PropertyScope.EVENT) String failedIterations
			,@LogProperty(name="executionCancelled", scope=PropertyScope.EVENT) String executionCancelled
			,@LogProperty(name="maxTimeExceeded", scope=PropertyScope.EVENT) String maxTimeExceeded
			,@LogProperty(name="infoMessages", scope=PropertyScope.EVENT) String infoMessages
			,@LogProperty(name="warningMessages", scope=PropertyScope.EVENT) String warningMessages
			,@LogProperty(name="errorMessages", scope=PropertyScope.EVENT) String errorMessages
			,@LogProperty(name="console", scope=PropertyScope.EVENT) String console
	);
}
