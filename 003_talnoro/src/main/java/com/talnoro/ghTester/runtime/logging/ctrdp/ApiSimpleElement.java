package com.talnoro.ghTester.runtime.logging.ctrdp;

import com.hcl.onetest.results.log.fluent.annotations.LogEndEvent;
import com.hcl.onetest.results.log.fluent.annotations.LogTime;
import com.hcl.onetest.results.log.fluent.schema.test.TestSecondaryEvent;

/**
 * The API for the simple element type log activity api, this allows us to have a start and an end only.
 *
 */
public interface ApiSimpleElement extends ApiBaseElement{
	/**
	 * Ends the activity with only its end time, so this element type has a start and an end and
	 * nothing else.
	 */
	@LogEndEvent
	@TestSecondaryEvent
	void complete(@LogTime long timestamp);

}
