/*
 * Holds constants shared by the behaviour transport's template and consumer pane.
 */
package com.talnoro.ghTester.behaviour.transport;

import com.talnoro.ghTester.nls.GHMessages;

public class BehaviourTransportConstants {

	public static final String ICON_PATH = "none";
	/**
	 * The config key under which the consumer pane saves and restores the event source text.
	 */
	public static final String EVENT_NAME_CONFIG = "eventSrc";
	public static final String EVENT_NAME_LABEL = GHMessages.BehaviourTransportConstants_eventSource;
}
