package com.talnoro.ghTester.versioncheck;

import com.talnoro.common.hosted.DecomposedVersion;
import com.talnoro.common.hosted.ProductInformationListener;
import com.talnoro.ghTester.versioncheck.persistence.LatestVersionStore;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the product information lookup tells of a newer published version. The questions wait for
 * the lookup (at most {@link #WAIT_SECONDS}), so ask them off the event thread; a lookup that
 * finds nothing newer, or fails, answers that there is nothing to show.
 */
public class NewVersionDetails implements ProductInformationListener {

	static final long WAIT_SECONDS = 30;

	private final LatestVersionStore store;
	private final CountDownLatch downloaded = new CountDownLatch(1);
	private volatile String latestVersion;
	private volatile String details;

	NewVersionDetails(LatestVersionStore store) {
		this.store = store;
	}

	/** Ends the wait when no lookup is made. */
	void noLookup() {
		downloaded.countDown();
	}

	@Override
	public void informationDownloaded(String latestVersion, String detailsHTML) {
		this.details = detailsHTML;
		this.latestVersion = latestVersion;
		downloaded.countDown();
	}

	private boolean newerVersionPublished() {
		try {
			downloaded.await(WAIT_SECONDS, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return latestVersion != null;
	}

	/**
	 * @return true when a newer version than the running one is published
	 */
	public boolean canShowVersionStatusBar() {
		return newerVersionPublished();
	}

	/**
	 * @return true when the newer version has not been shown to the user yet; it then counts as
	 *         shown, so the dialog opens by itself once a version
	 */
	public synchronized boolean canShowVersionDialog() {
		if (!newerVersionPublished()) {
			return false;
		}
		if (!new DecomposedVersion(latestVersion).isNewerThan(new DecomposedVersion(store.retrieveLatestVersionShown()))) {
			return false;
		}
		store.storeLatestVersionShown(latestVersion);
		return true;
	}

	/**
	 * @return what is new, as HTML, or null when nothing newer is known
	 */
	public String getDetails() {
		return details;
	}
}
