/*
 * Checks the lexical forms of the value generator's date-based types and how it reads fractional
 * seconds in bounds, with a Random seeded to 1 so results repeat.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Random;

import org.junit.jupiter.api.Test;

/** Random values for a schema's date parts, held to one day by equal bounds, take the schema's lexical forms. */
class XSDPrimitiveTypeValueGeneratorTest {

	@Test
	void yearMonthAndMonthDayValuesTakeTheSchemaForms() {
		final XSDPrimitiveTypeValueGenerator generator = new XSDPrimitiveTypeValueGenerator(new Random(1));
		final String day = "2020-06-15T12:00:00";

		// With both bounds on the same instant, the only value left is June 2020, written as year
		// and month with no day or time.
		assertEquals("2020-06", generator.getGYearMonth(null, null, null, day, null, day, null));
		// The same instant as a month and day carries the leading double dash and no year.
		assertEquals("--06-15", generator.getGMonthDay(null, null, null, day, null, day, null));
	}

	@Test
	void dateTimeBoundsReadTheFractionOfASecond() {
		final XSDPrimitiveTypeValueGenerator generator = new XSDPrimitiveTypeValueGenerator(new Random(1));
		final String[] values = { "2020-06-15T12:00:00.5", "2020-06-15T12:00:00.25", "2020-06-15T12:00:00.1234" };
		// Only .5 is greater than .3; .25 and .1234 are smaller, so each of the ten draws must
		// pick the first enumerated value.
		for (int i = 0; i < 10; i++) {
			assertEquals(values[0], generator.getDateTime(null, values, null, null, null, "2020-06-15T12:00:00.3", null));
		}
	}
}
