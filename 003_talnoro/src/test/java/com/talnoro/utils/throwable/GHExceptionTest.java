/*
 * Checks how GHException wraps a cause and how ExceptionUtils renders a cause chain as text.
 */
package com.talnoro.utils.throwable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class GHExceptionTest {

	@Test
	void wrappingKeepsTheCauseAndItsDescription() {
		final SQLException sql = new SQLException("connection refused");
		final GHException e = new GHException(sql);
		assertSame(sql, e.getCause());
		// Given only a cause, the message is the cause's class name and message.
		assertEquals("java.sql.SQLException: connection refused", e.getMessage());
	}

	@Test
	void reportShowsEachCauseThatAddsSomething() {
		final GHException e = new GHException("Failed to store results", new GHException(new SQLException("table missing")));
		// The middle GHException, whose message only repeats its cause, is left out of the report.
		assertEquals("Failed to store results\nCaused by: java.sql.SQLException: table missing", ExceptionUtils.throwableToString(e));
	}

	@Test
	void reportNamesTheClassWhenThereIsNoMessage() {
		// Without a message, only the class name is shown.
		assertEquals("java.lang.NullPointerException", ExceptionUtils.throwableToString(new NullPointerException()));
	}
}
