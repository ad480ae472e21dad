/*
 * Checks licensing when no licence is present. A floating licence for the job-based feature cannot
 * be acquired, either before or after a release. A stub licence refuses and reports two messages
 * to the consumer it is given. The product reports that an application licence is required and
 * that stubs are restricted. The scheduler handed to delayRelease is shut down in finally, so its
 * thread does not outlive the test.
 */
package com.talnoro.licence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class LicenceTest {

	@Test
	void withNoLicencePresentEveryLicenceIsRefused() {
		Product product = Product.getProduct();
		ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
		try {
			FloatingLicence floating = FloatingLicenceProvider.getFloatingLicenceProvider()
					.forFeature(product.getJobBasedFloatingFeature()).delayRelease(scheduler, 15, TimeUnit.SECONDS);
			assertFalse(floating.tryAcquire());
			// A release without an acquire does not make the next tryAcquire succeed.
			floating.release();
			assertFalse(floating.tryAcquire());
		} finally {
			scheduler.shutdownNow();
		}

		List<String> messages = new ArrayList<String>();
		StubLicence stub = StubLicenceProvider.getStubLicenseProvider(null).forFeature(product.getJobBasedStubFeature());
		// The consumer collects each refusal message the stub licence reports, and exactly two
		// arrive.
		assertFalse(stub.tryAcquire(messages::add));
		assertEquals(2, messages.size());

		assertTrue(product.isApplicationLicenceRequired(true));
		assertTrue(product.isStubRestricted(true));
	}
}
