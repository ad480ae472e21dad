/*
 * Generates random strings from several regular expressions and checks that each one matches. It
 * also checks that id selection skips taken values and that malformed patterns are refused.
 */
package com.talnoro.utils.regexparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RegularExpressionComponentTest {

	@Test
	void generatedValuesMatchTheExpression() throws Exception {
		// The patterns cover classes, counted repeats, alternation, negated classes, optional
		// parts and a non-capturing group, with fifty samples each.
		for (final String regex : new String[] { "[A-Z]{3}-\\d{2,4}", "(foo|ba[rz])+\\.txt", "[^a-z]?x*\\w", "ID_(?:[0-9a-f]{8})" }) {
			final RegularExpressionComponent c = new RegularExpressionComponent(regex);
			for (int i = 0; i < 50; i++) {
				final String s = c.generateRandomString();
				assertTrue(s.matches(regex), regex + " gave " + s);
			}
		}
	}

	@Test
	void idsAvoidTakenValues() throws Exception {
		// With no pattern and nothing taken, 7 comes back as text. With [ab] and a taken, b is
		// chosen. When every candidate is taken, the result is null.
		assertEquals("7", RegularExpressionComponent.getValue(v -> false, null, 7));
		assertEquals("b", RegularExpressionComponent.getValue("a"::equals, "[ab]", 1));
		assertNull(RegularExpressionComponent.getValue(v -> true, "a", 1));
	}

	@Test
	void unreadableExpressionsAreRefused() {
		assertThrows(RegExpParseException.class, () -> new RegularExpressionComponent("(ab"));
		// An unclosed group and a quantifier with nothing before it both throw.
		assertThrows(RegExpParseException.class, () -> new RegularExpressionComponent("*a"));
	}
}
