/*
 * Keeps the latest shown version in the shared UserProfile singleton. Storing sets the value on
 * the profile and saves it at once, and retrieving reads it back from that same profile.
 */
package com.talnoro.ghTester.versioncheck.persistence;

import com.talnoro.ghTester.gui.UserProfile;

/**
 * {@link LatestVersionStore} implementation that stores the version in the UserProfile.
 *
 */
public class RITLatestVersionStore implements LatestVersionStore {
	
	@Override
	public void storeLatestVersionShown(String versionShown) {
		UserProfile.getInstance().setLatestVersionShown(versionShown);
		// Save is called on every store, so callers need no separate save step after recording a
		// version.
		UserProfile.getInstance().save();
		
	}
	
	@Override
	public String retrieveLatestVersionShown() {
		return UserProfile.getInstance().getLatestVersionShown();
	}

}
