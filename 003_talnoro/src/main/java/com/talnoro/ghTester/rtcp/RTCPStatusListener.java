package com.talnoro.ghTester.rtcp;

/**
 * Told by {@link RTCPStatusIndicator} when the reachability of the server changes.
 */
public interface RTCPStatusListener {

	void onRTCPStatusChange(RTCPStatusIndicator.Status status);
}
