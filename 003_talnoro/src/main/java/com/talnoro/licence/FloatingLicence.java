package com.talnoro.licence;

import com.talnoro.licence.server.LicenceServer;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One floating licence of a feature, taken from the licence server and shared by the jobs of this
 * process. With {@link #delayRelease}, a release waits so that a job that follows soon reuses the
 * licence; closing the workspace gives it back at once.
 */
public class FloatingLicence {

	private final String feature;
	private ScheduledExecutorService scheduler;
	private long delay;
	private TimeUnit unit;
	private boolean held;
	private ScheduledFuture<?> pendingRelease;

	FloatingLicence(String feature) {
		this.feature = feature;
	}

	public synchronized FloatingLicence delayRelease(ScheduledExecutorService scheduler, long delay, TimeUnit unit) {
		this.scheduler = scheduler;
		this.delay = delay;
		this.unit = unit;
		return this;
	}

	/**
	 * @return true when the licence is held: kept from a pending release, or granted by the server
	 */
	public synchronized boolean tryAcquire() {
		if (pendingRelease != null) {
			pendingRelease.cancel(false);
			pendingRelease = null;
		}
		if (!held) {
			held = LicenceServer.request(feature, "floating");
		}
		return held;
	}

	public synchronized void release() {
		if (!held) {
			return;
		}
		if (scheduler == null) {
			releaseNow();
		} else {
			pendingRelease = scheduler.schedule(new Runnable() {
				@Override
				public void run() {
					releaseNow();
				}
			}, delay, unit);
		}
	}

	public synchronized void onWorkspaceClosed() {
		if (pendingRelease != null) {
			pendingRelease.cancel(false);
			releaseNow();
		}
	}

	private synchronized void releaseNow() {
		pendingRelease = null;
		if (held) {
			held = false;
			LicenceServer.release(feature, "floating");
		}
	}
}
