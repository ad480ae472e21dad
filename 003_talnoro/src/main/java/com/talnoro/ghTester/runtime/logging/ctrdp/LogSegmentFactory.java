/*
 * Declares the version 3.0 log schema for creating segments and the API elements beneath them; a
 * segment, made from any base element, is the parent that every other element needs.
 */
package com.talnoro.ghTester.runtime.logging.ctrdp;

import com.hcl.onetest.results.log.fluent.annotations.LogElementProperty;
import com.hcl.onetest.results.log.fluent.annotations.LogSchema;
import com.hcl.onetest.results.log.fluent.schema.base.Element;

/**
 * An interface for creating new elements that can receive details of the
 * segments being logged.
 */
@LogSchema(domain = "com.hcl.api.ctrdp", majorVersion = 3, minorVersion = 0)
public interface LogSegmentFactory {
	Segment createSegment(final Element parent);

	/**
	 * The id is recorded as an element property, and time stamps the creation.
	 */
	ApiTest createTest(@LogElementProperty final String id,
			final Segment parent, long time);

	ApiSuite createSuite(@LogElementProperty final String id,
			final Segment parent, long time);

	ApiStub createStub(@LogElementProperty final String id,
			final Segment parent, long time);

	/**
	 * Unlike the overload above, this takes no id or time.
	 */
	ApiStub createStub(final Segment parent);

	ApiAction createAction(final Segment parent);

	/**
	 * The remaining factories take only the parent segment.
	 */
	ApiContainer createContainer(final Segment parent);

	ApiEnvironment createEnvironment(final Segment parent);

	ApiIteration createIteration(final Segment parent);

	ApiReceive createReceive(final Segment parent);

	ApiScenario createScenario(final Segment parent);

	ApiSend createSend(final Segment parent);

	ApiSummary createSummary(final Segment parent);

	ApiUserAction createUserAction(final Segment parent);

	ApiWait createWait(final Segment parent);

}
