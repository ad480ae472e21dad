package com.talnoro.ghTester.suite.archive.policies.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * A policy for the next minutes replaces whatever was chosen before it: an expiry date after "no
 * policy", and "no policy" after an expiry date.
 */
class ArchivePolicyUserSettingsTest {

	@Test
	void aPolicyForTheNextMinutesReplacesTheEarlierChoice() {
		final ArchivePolicyUserSettings settings = ArchivePolicyUserSettings.getInstance();
		final long nextWeek = System.currentTimeMillis() + 7L * 24 * 60 * 60 * 1000;
		try {
			settings.setPolicyExpiresThisSession(null);
			settings.setPolicyExpiresNextMinutes(nextWeek, 30);
			assertFalse(settings.isNoPolicyInEffect());
			assertEquals(new Date(nextWeek), settings.getPolicyExpiresDate());

			settings.setPolicyExpiresNextMinutes(null, 30);
			assertTrue(settings.isNoPolicyInEffect());
			assertNull(settings.getPolicyExpiresDate());
		} finally {
			settings.clearPolicyExpires();
		}
	}
}
