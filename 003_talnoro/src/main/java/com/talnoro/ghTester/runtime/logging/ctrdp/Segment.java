package com.talnoro.ghTester.runtime.logging.ctrdp;

import com.hcl.onetest.results.log.fluent.annotations.LogElement;
import com.hcl.onetest.results.log.fluent.annotations.LogEndEvent;
import com.hcl.onetest.results.log.fluent.annotations.LogEventProperty;
import com.hcl.onetest.results.log.fluent.annotations.PropertyRequired;

/**
 * complete is the end event for this element. The value passed to setProperty is marked not
 * required, so it may be absent from the logged event.
 */
@LogElement
public interface Segment {

	/**
	 * Create and return a new sub-segment to the current one.
	 * @return the new segment.
	 */
	Segment newSegment(long time);

	/**
	 * Sets the property for the current segment
	 */
	void setProperty(String name, @LogEventProperty(required = PropertyRequired.FALSE) String value);


	/**
	 * Notifies that the current segment has been finished at the given {@code time}
	 *
	 * @param time The time when the segment ended.
	 */
	@LogEndEvent
	void complete(long time);
}
