/*
 * Persists and reads back the latest version string that was shown to the user.
 */
package com.talnoro.ghTester.versioncheck.persistence;

public interface LatestVersionStore {
	
	void storeLatestVersionShown(String versionShown);
	String retrieveLatestVersionShown();

}
