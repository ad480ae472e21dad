/*
 * Runs the fluent logging API built from the ApiFluentFactory interface against an IClientLog that
 * only stores each record map in a list, then checks the records' shape. Each call on the factory
 * writes one record, in call order: an activity for the test, an activity for the send below it,
 * and a record that ends the send.
 */
package com.hcl.onetest.results.log.fluent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hcl.onetest.results.log.Verdict;
import com.hcl.onetest.results.log.client.IClientLog;
import com.talnoro.ghTester.runtime.logging.ctrdp.ApiFluentFactory;
import com.talnoro.ghTester.runtime.logging.ctrdp.ApiSend;
import com.talnoro.ghTester.runtime.logging.ctrdp.ApiTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FluentLogTest {

	private final List<Map<String, Object>> records = new ArrayList<>();
	/**
	 * flush and close do nothing because the records are read straight from the list.
	 */
	private final IClientLog log = new IClientLog() {
		@Override
		public void log(Map<String, Object> record) {
			records.add(record);
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};

	@Test
	void activitiesAndEventsAreLoggedUnderTheirParent() throws Exception {
		final ApiFluentFactory factory = FluentLog.from(ApiFluentFactory.class).newLogger(log, getClass().getClassLoader());
		// The shared element names an existing parent by its ID, so the test activity's parent is
		// the plain string root-1.
		final ApiTest test = factory.runTest(factory.getSharedElement("root-1"), "asset", "Login", "Dev", 1000L);
		final ApiSend send = factory.sendMessage(test, "PASS", 1100L, null, "POST /login", "HTTP", null, "{}", "application/json", null);
		// the span adapter ends actions through reflection
		send.getClass().getMethod("complete", Long.TYPE, Verdict.class).invoke(send, 1200L, Verdict.FAIL);

		assertEquals(3, records.size());
		final Map<String, Object> testRecord = records.get(0);
		assertEquals("activity", testRecord.get("record"));
		assertEquals("root-1", testRecord.get("parent"));
		assertEquals(1000L, testRecord.get("time"));
		assertEquals(Map.of("assetId", "asset", "name", "Login", "environment", "Dev"), testRecord.get("properties"));

		final Map<String, Object> sendRecord = records.get(1);
		// A child activity names its parent by the ID the log gave that parent, so the send hangs
		// under the test.
		assertEquals(testRecord.get("id"), sendRecord.get("parent"));
		@SuppressWarnings("unchecked")
		final Map<String, Object> sendProperties = (Map<String, Object>) sendRecord.get("properties");
		assertEquals("POST /login", sendProperties.get("technicalDescription"));
		// The content type goes into a separate contentTypes map keyed by the part it describes,
		// here the body, not into the properties.
		assertFalse(sendProperties.containsKey("bodyContentType"), "a content type is no property of its own");
		assertEquals(Map.of("body", "application/json"), sendRecord.get("contentTypes"));

		final Map<String, Object> end = records.get(2);
		// The end record points at the send through activity rather than parent, with end true and
		// the verdict as its only property.
		assertEquals(sendRecord.get("id"), end.get("activity"));
		assertTrue((Boolean) end.get("end"));
		assertEquals(Map.of("verdict", "FAIL"), end.get("properties"));
	}

	@Test
	void withoutALogNothingIsRecorded() {
		// A null log must be accepted: the whole runSuite and complete chain has to run without
		// throwing.
		final ApiFluentFactory factory = FluentLog.from(ApiFluentFactory.class).newLogger(null, getClass().getClassLoader());
		factory.runSuite(factory.getSharedElement("root"), "a", "Suite", 1L).complete(2L);
		assertTrue(records.isEmpty());
	}
}
