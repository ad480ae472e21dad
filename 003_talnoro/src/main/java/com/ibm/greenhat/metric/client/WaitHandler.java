package com.ibm.greenhat.metric.client;

/** Told each time a permit has to wait before it is issued, and why. */
public interface WaitHandler {

	enum Reason {
		/** The server refused: the quota of the price model is used up. */
		LIMITED_REACHED,
		/** The server could not be reached or gave no answer. */
		SERVER_UNAVAILABLE
	}

	void onWait(Permit permit, Reason reason);
}
