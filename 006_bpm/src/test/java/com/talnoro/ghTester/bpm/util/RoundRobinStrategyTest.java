package com.talnoro.ghTester.bpm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Groups hand out their users in turn, through the one counter that all groups share. */
class RoundRobinStrategyTest {

	@Test
	void aSmallerGroupStillGivesAUserAfterALargerOneWasAsked() throws Exception {
		RoundRobinStrategy<String> large = new RoundRobinStrategy<String>(List.of("ann", "bob", "cid"));
		RoundRobinStrategy<String> small = new RoundRobinStrategy<String>(List.of("dee"));
		while (!"ann".equals(large.getItem())) {
			// turn until the shared counter has started again
		}
		assertEquals("bob", large.getItem());

		assertEquals("dee", small.getItem());
	}
}
