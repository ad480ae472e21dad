/*
 * Pins StringUtils helpers with small literal inputs and exact expected outputs. The areas are
 * blank and empty checks, escaped join and split, limited join, whole-name wildcards, truncation,
 * line lookup, HTML conversion and numeric version order, so a changed format shows up as a plain
 * mismatch.
 */
package com.talnoro.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class StringUtilsTest {

	@Test
	void blankAndEmptyDifferOnWhiteSpace() {
		assertTrue(StringUtils.isBlankOrNull(null));
		assertTrue(StringUtils.isBlankOrNull(" \t"));
		assertFalse(StringUtils.isEmptyOrNull(" "));
		assertTrue(StringUtils.isEmptyOrNull(""));
	}

	@Test
	void escapedJoinSplitsBackToTheSameColumns() {
		final List<String> columns = Arrays.asList("a,b", "c/d", "", "e");
		final String joined = StringUtils.join(columns, ',', '/');
		// Both the separator and the escape character inside a column get the escape in front:
		// "a,b" becomes "a/,b" and "c/d" becomes "c//d". The empty column leaves two adjacent
		// commas.
		assertEquals("a/,b,c//d,,e", joined);
		assertEquals(columns, StringUtils.split(joined, ',', '/'));
		// An empty input splits to no columns at all, not to one empty column.
		assertEquals(Collections.emptyList(), StringUtils.split("", ',', '/'));
	}

	@Test
	void joinStopsAtTheLimit() {
		assertEquals("a, b", StringUtils.join(Arrays.asList("a", "b", "c").iterator(), ", ", 2));
	}

	@Test
	void wildcardsMatchTheWholeName() {
		assertTrue(StringUtils.wildcardMatch("Z*ORDERS??", "ZXORDERS05"));
		assertTrue(StringUtils.wildcardMatch("*", ""));
		// The pattern must cover the whole name, so the trailing ".1" makes the match fail.
		assertFalse(StringUtils.wildcardMatch("*.log", "server.log.1"));
	}

	@Test
	void truncateCutsOnlyLongText() {
		assertEquals("abc", StringUtils.truncate("abc", 3, false, true));
		// Text longer than the limit of 2 keeps two characters and gains the ellipsis, giving five
		// characters in all.
		assertEquals("ab...", StringUtils.truncate("abcdef", 2, false, true));
	}

	@Test
	void linesAreCountedFromZeroAndBlankOnesSkipped() {
		assertEquals("second", StringUtils.getLine("first\r\nsecond", 1));
		assertNull(StringUtils.getLine("only", 1));
		assertEquals("x", StringUtils.getNonBlankLine("\n  \nx\ny", 0));
		assertNull(StringUtils.getNonBlankLine(" \n ", 0));
	}

	@Test
	void htmlConversionEscapesMarkupAndKeepsLayout() {
		assertEquals("<html>a&lt;b&gt;<br>&nbsp;&nbsp;c</html>", StringUtils.convertToHtml("a<b>\n  c", true));
		assertEquals("x", StringUtils.unwrapFromHtml(StringUtils.wrapToHtml("x")));
	}

	@Test
	void versionsCompareNumerically() {
		// Parts compare as numbers, so 9 sorts before 10, and 2.0 compares equal to 2.
		assertTrue(new StringUtils.VersionStringComparator().compare("1.9", "1.10") < 0);
		assertEquals(0, new StringUtils.VersionStringComparator().compare("2.0", "2"));
	}
}
