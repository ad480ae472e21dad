package com.talnoro.licence;

import com.talnoro.licence.server.LicenceServer;

/**
 * Stub licences of one feature, one for each running stub, taken from the licence server on
 * behalf of the execution that runs the stubs.
 */
public class StubLicence {

	private final String feature;
	private final String requester;
	private int held;

	StubLicence(String feature, ExecutionIdentifiers ids) {
		this.feature = feature;
		this.requester = ids == null ? "workspace"
				: "engine " + ids.getEngineId() + (ids.getServerHost() == null ? "" : " of " + ids.getServerHost());
	}

	/**
	 * Asks for one more licence, reporting the request to the writer.
	 * @return whether it was granted
	 */
	public synchronized boolean tryAcquire(LicenceConsoleWriter writer) {
		writer.writeInfo("Requesting stub licence " + feature + " for " + requester);
		if (!LicenceServer.request(feature, requester)) {
			writer.writeInfo("No stub licence " + feature + " is available");
			return false;
		}
		held++;
		return true;
	}

	/** Gives back one licence that {@link #tryAcquire} took. */
	public synchronized void release() {
		if (held > 0) {
			held--;
			LicenceServer.release(feature, requester);
		}
	}
}
