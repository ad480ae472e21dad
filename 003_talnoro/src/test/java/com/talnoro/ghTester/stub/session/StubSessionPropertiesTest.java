/*
 * Checks that renaming the initial state onto a name already among the states merges the two into
 * one entry, and that the initial state follows the rename.
 */
package com.talnoro.ghTester.stub.session;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class StubSessionPropertiesTest {

	@Test
	void renamingTheInitialStateOntoAnotherStateKeepsTheInitialStateAmongTheStates() {
		StubSessionProperties properties = new StubSessionProperties();
		// A LinkedHashSet keeps insertion order, which List.copyOf preserves for the comparison
		// below.
		properties.setStates(new LinkedHashSet<>(List.of("waiting", "paid")));
		properties.setInitialState("waiting");

		properties.updateState("waiting", "paid", "order paid");

		assertEquals(List.of("paid"), List.copyOf(properties.getStates()));
		assertEquals("paid", properties.getInitialState());
	}
}
