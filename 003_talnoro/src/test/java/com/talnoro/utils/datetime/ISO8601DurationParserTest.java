/*
 * Checks that ISO 8601 durations parse into millisecond Durations, format back to the same text,
 * and are refused when incomplete.
 */
package com.talnoro.utils.datetime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

class ISO8601DurationParserTest {

	private final ISO8601DurationParser parser = new ISO8601DurationParser();

	@Test
	void durationsReadAndWriteInMilliseconds() throws Exception {
		// One day plus two hours is 26 hours. (26*60+3)*60+4 = 93784 seconds, times 1000 plus 500
		// for the .5, gives 93784500 ms.
		assertEquals(((26 * 60 + 3) * 60 + 4) * 1000L + 500, parser.getDuration("P1DT2H3M4.5S").getLongValue());
		assertEquals(-90000L, parser.getDuration("-PT90S").getLongValue());
		assertEquals("P1DT2H3M4.5S", parser.getFormattedDuration(parser.getDuration("P1DT2H3M4.5S")));
		// A zero duration prints all three time fields as zero.
		assertEquals("PT0H0M0S", parser.getFormattedDuration(new Duration(0)));
	}

	@Test
	void incompleteDurationsAreRefused() {
		assertThrows(ParseException.class, () -> parser.getDuration("P"));
		// A T with no time fields after it, and text without the leading P, are both refused.
		assertThrows(ParseException.class, () -> parser.getDuration("P1DT"));
		assertThrows(ParseException.class, () -> parser.getDuration("1D"));
	}
}
