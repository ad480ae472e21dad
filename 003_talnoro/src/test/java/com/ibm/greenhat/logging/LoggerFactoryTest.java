package com.ibm.greenhat.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.greenhat.logging.util.LoggingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

class LoggerFactoryTest {

	private static List<LogRecord> capture(String name, java.util.logging.Level threshold) {
		final List<LogRecord> records = new ArrayList<>();
		final java.util.logging.Logger jul = java.util.logging.Logger.getLogger(name);
		jul.setUseParentHandlers(false);
		jul.setLevel(threshold);
		jul.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				records.add(record);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		return records;
	}

	@Test
	void loggersAreSharedPerClassAndName() {
		assertSame(LoggerFactory.getLogger(LoggerFactoryTest.class), LoggerFactory.getLogger(LoggerFactoryTest.class.getName()));
	}

	@Test
	void levelsBelowTheThresholdAreDropped() {
		final List<LogRecord> records = capture("test.threshold", java.util.logging.Level.INFO);
		final Logger logger = LoggerFactory.getLogger("test.threshold");
		assertFalse(logger.isDebugEnabled());
		logger.log(Level.TRACE, "trace");
		logger.log(Level.DEBUG, "debug");
		logger.log(Level.INFO, "info");
		logger.log(Level.ERROR, "error");
		assertEquals(2, records.size());
		assertEquals(java.util.logging.Level.INFO, records.get(0).getLevel());
		assertEquals(java.util.logging.Level.SEVERE, records.get(1).getLevel());
	}

	@Test
	void argumentsAreFormattedAndTheThrowableKept() {
		final List<LogRecord> records = capture("test.format", java.util.logging.Level.ALL);
		final Logger logger = LoggerFactory.getLogger("test.format");
		assertTrue(logger.isDebugEnabled());
		final Exception e = new Exception("boom");
		logger.log(Level.DEBUG, "Sending request to RQM: %s %s", "GET", "/qm");
		logger.log(Level.WARNING, e, "100% failed");
		logger.log(Level.TRACE, e, null);
		assertEquals("Sending request to RQM: GET /qm", records.get(0).getMessage());
		assertEquals("100% failed", records.get(1).getMessage());
		assertSame(e, records.get(1).getThrown());
		assertEquals("boom", records.get(2).getMessage());
		assertEquals(LoggerFactoryTest.class.getName(), records.get(0).getSourceClassName());
		assertEquals("test.format", records.get(0).getLoggerName());
	}

	@Test
	void repeatedMessagesAreSuppressedUntilTheSuppressionEnds() {
		final String key = "test.suppression";
		assertFalse(LoggingUtil.endSuppression(key));
		assertTrue(LoggingUtil.shouldLogSuppressableMessage(key, 60_000));
		assertFalse(LoggingUtil.shouldLogSuppressableMessage(key, 60_000));
		assertTrue(LoggingUtil.shouldLogSuppressableMessage(key, 0));
		assertTrue(LoggingUtil.endSuppression("other", key));
		assertTrue(LoggingUtil.shouldLogSuppressableMessage(key, 60_000));
		assertNull(com.ibm.greenhat.logging.jul.LoggingConfig.getLogsDirectory());
	}
}
