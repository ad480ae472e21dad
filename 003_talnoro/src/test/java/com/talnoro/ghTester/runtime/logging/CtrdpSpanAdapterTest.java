/*
 * Sends a send span, through CtrdpTracerAdapter, a message whose fields a and c sit on either side
 * of a named inner message holding b. It then ends the span and reads the properties of the first
 * record the client log collected. The expected header JSON keeps c at the top level after the
 * inner object, so a field that follows a named message must not be nested into it.
 */
package com.talnoro.ghTester.runtime.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hcl.onetest.results.log.client.IClientLog;
import com.hcl.onetest.results.log.fluent.FluentLog;
import com.talnoro.ghTester.runtime.logging.ctrdp.ApiFluentFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nu.xom.Builder;

import org.junit.jupiter.api.Test;

class CtrdpSpanAdapterTest {

	/**
	 * Every record the tracer logs is appended here, and the test reads the first.
	 */
	private final List<Map<String, Object>> records = new ArrayList<>();
	/**
	 * flush and close do nothing, so records are only ever held in this list.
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
	void aFieldAfterANamedMessageStaysInTheEnclosingMessage() throws Exception {
		final CtrdpTracerAdapter tracer = new CtrdpTracerAdapter(FluentLog.from(ApiFluentFactory.class).newLogger(log, getClass().getClassLoader()), "");
		final SpanAdapter send = tracer.newSpan(LogType.Send, null, "send");
		// copy() gives a deep copy of the root with no parent, detached from the document that was
		// built for it.
		send.appendChild(new Builder().build(new StringReader("<message><messageField name=\"a\" value=\"1\"/>"
				+ "<message name=\"inner\"><messageField name=\"b\" value=\"2\"/></message><messageField name=\"c\" value=\"3\"/></message>")).getRootElement().copy());
		send.end(2000L);

		@SuppressWarnings("unchecked")
		final Map<String, Object> properties = (Map<String, Object>) records.get(0).get("properties");
		// inner becomes a nested object holding b, while a and c keep their places around it in
		// the same object.
		assertEquals("{\"a\":\"1\",\"inner\":{\"b\":\"2\"},\"c\":\"3\"}", properties.get("header"));
	}
}
