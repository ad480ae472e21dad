/*
 * Checks that the average covers only the last SAMPLES_KEPT samples: a full run of 100s pushes the
 * first 1000 out, and a single 1300 then replaces one 100.
 */
package com.talnoro.ghTester.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MemoryUsageHelperTest {

	@Test
	void averageCoversOnlyTheLastMinuteOfSamples() {
		MemoryUsageHelper helper = new MemoryUsageHelper();
		helper.addSample(1000);
		for (int i = 0; i < MemoryUsageHelper.SAMPLES_KEPT; i++) {
			helper.addSample(100);
		}
		assertEquals(100, helper.getAverageConsumption());

		helper.addSample(1300);
		assertEquals((100L * (MemoryUsageHelper.SAMPLES_KEPT - 1) + 1300) / MemoryUsageHelper.SAMPLES_KEPT, helper.getAverageConsumption());
	}
}
