package com.ibm.rational.rit.rtcpclient;

/** Where the server is, and the session token to use there. */
public interface RTCPDetailsProvider {

	String getURL();

	String getAccessToken();
}
