/*
 * Word turns a log entry into a jregex pattern through Resolve.forward; the raw cast only gives
 * its forward method String types.
 */
package com.talnoro.swing.jregex.template;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import jregex.Pattern;

/** The watch pattern that Word makes from a log entry, as AppendWatchLogFileActionAction uses it. */
class WordTest {

	@Test
	void patternMatchesTheEntryLiterallyWithAnyWhiteSpace() {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		final Resolve<String, String> resolve = (Resolve) new Word();
		// The entry holds regex metacharacters such as . ( ) [ ] * + ?; the matches show each is
		// taken literally, while a single space may match any run of white space, such as two
		// spaces or a tab.
		final Pattern pattern = new Pattern(resolve.forward("ERROR [main] a.b(1) failed: *x+?"));
		assertTrue(pattern.matcher("ERROR  [main]\ta.b(1) failed: *x+?").matches());
		assertFalse(pattern.matcher("ERROR [main] aXb(1) failed: *x+?").matches());
		assertFalse(pattern.matcher("ERROR [main] a.b(1) failed: **xx?").matches());
	}
}
