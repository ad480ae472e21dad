/*
 * Checks that NumericSet reads a comma list with spaces, ranges and repeats (here the five values
 * 1, 2, 3, 5 and 9) and prints it back as merged ascending ranges. It also checks that descending
 * ranges and letters are invalid.
 */
package com.talnoro.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NumericSetTest {

	@Test
	void iterationListsParseAndPrintAsRanges() {
		final NumericSet set = new NumericSet(" 5, 1-3 ,2,9");
		assertEquals(5, set.size());
		assertEquals("1-3,5,9", set.toString());
		assertEquals(set, new NumericSet(set.toString()));
	}

	@Test
	void onlyNumbersAndAscendingRangesAreValid() {
		assertTrue(NumericSet.isValid("1-10,12"));
		assertFalse(NumericSet.isValid("3-1"));
		assertFalse(NumericSet.isValid("a"));
	}
}
