package com.talnoro.ghTester.runtime;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * A party that no longer waits is stood in for on every trip of the barrier, not just the first.
 */
class CyclicBarrierWithDummyWaitersTest {

	@Test
	void aDisinterestedPartyIsStoodInForOnEveryTrip() throws Exception {
		final CyclicBarrierWithDummyWaiters barrier = new CyclicBarrierWithDummyWaiters(2);
		try {
			barrier.addDisinterestedParty();
			barrier.await(5, TimeUnit.SECONDS);
			// the second read waits for the stand-in again; a TimeoutException fails the test
			barrier.await(5, TimeUnit.SECONDS);
		} finally {
			barrier.dispose();
		}
	}
}
