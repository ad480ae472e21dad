package com.talnoro.ghTester.plotting.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class OffsetLabelGeneratorTest {

	@Test
	void millisecondsAreShownWithThreeDigits() {
		assertEquals("1.005s", OffsetLabelGenerator.computeLabel(1005));
		assertEquals("1m 2.050s", OffsetLabelGenerator.computeLabel(62050));
	}
}
