package com.talnoro.ghTester.link;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** A link to a test result is read back with the same fields that were put into it. */
class DeepLinkTest {

	@Test
	void namesHoldingAnAmpersandOrPercentComeBackWhole() throws Exception {
		final DeepLink link = new DeepLink.Builder("p1").projectName("Sales & Billing").suiteId("s1")
				.applicationItemName("100%26 cover & more").applicationItemId("t1").build();

		assertEquals(link, DeepLink.valueOf(link.toURLString()));
	}
}
