/*
 * Feeds two chunks of UTF-8 bytes to a log file's byte-to-entry adapter and collects the text of
 * each entry it passes on.
 */
package com.talnoro.ghTester.filemonitor.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.talnoro.ghTester.filemonitor.config.LogFileBean;
import com.talnoro.ghTester.filemonitor.engine.event.Event;

/** The bytes read from a watched log file turned into log entries, as a monitored file's session does. */
class LogEntrySessionFactoryTest {

	/**
	 * Wraps text as an event whose bytes are encoded afresh on each get.
	 */
	private static Event<byte[]> chunk(final String text) {
		return new Event<byte[]>() {
			@Override
			public byte[] get() {
				return text.getBytes(StandardCharsets.UTF_8);
			}
		};
	}

	@Test
	void withoutAnEntryPatternEachChunkReadIsOneEntryOfOnlyItsText() {
		final LogFileBean file = new LogFileBean(null);
		// An empty entry pattern, the case under test.
		file.setEntry("");
		file.setEncoding("UTF-8");
		final LogEntrySessionFactory.ByteArrayToLogEntryAdapter session = new LogEntrySessionFactory.ByteArrayToLogEntryAdapter(file);
		final List<String> entries = new ArrayList<String>();
		// Entries reach this consumer in the order they are passed on, and each is kept by its
		// text.
		session.acquire(entry -> entries.add(entry.get().getText()));

		session.onMessage(chunk("job 1 started\n"));
		session.onMessage(chunk("job 1 ended\n"));

		// Each chunk becomes one entry, trailing newline included.
		assertEquals(Arrays.asList("job 1 started\n", "job 1 ended\n"), entries);
	}
}
