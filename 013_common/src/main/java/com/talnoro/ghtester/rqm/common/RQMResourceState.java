/*
 * NEW resources are sent with POST and EXISTS ones with PUT.
 */
package com.talnoro.ghtester.rqm.common;

public enum RQMResourceState {
	NEW,
	EXISTS
}
