/*
 * Checks when details of a newer version may be shown, using a store held in memory that remembers
 * the last version shown.
 */
package com.talnoro.ghTester.versioncheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.versioncheck.persistence.LatestVersionStore;

import org.junit.jupiter.api.Test;

class NewVersionDetailsTest {

	/**
	 * Keeps the stored version in a plain field, so the test can set it beforehand and read it
	 * afterwards.
	 */
	static class MemoryStore implements LatestVersionStore {
		String shown;

		@Override
		public void storeLatestVersionShown(String versionShown) {
			shown = versionShown;
		}

		@Override
		public String retrieveLatestVersionShown() {
			return shown;
		}
	}

	@Test
	void aNewerVersionOpensTheDialogOnceAndIsRecordedAsShown() {
		MemoryStore store = new MemoryStore();
		store.shown = "10.1.0";
		NewVersionDetails details = new NewVersionDetails(store);
		details.informationDownloaded("10.2.3", "<p>new</p>");

		assertTrue(details.canShowVersionStatusBar());
		// This first check records 10.2.3 in the store, so the check that follows sees it as
		// already shown and returns false.
		assertTrue(details.canShowVersionDialog());
		assertEquals("10.2.3", store.shown);
		assertFalse(details.canShowVersionDialog());
		assertEquals("<p>new</p>", details.getDetails());
	}

	@Test
	void withNoLookupThereIsNothingToShow() {
		NewVersionDetails details = new NewVersionDetails(new MemoryStore());
		// After noLookup neither the status bar nor the dialog may be shown, even though the store
		// is empty.
		details.noLookup();

		assertFalse(details.canShowVersionStatusBar());
		assertFalse(details.canShowVersionDialog());
	}
}
