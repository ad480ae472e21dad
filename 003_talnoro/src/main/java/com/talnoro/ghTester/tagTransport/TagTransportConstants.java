/*
 * Shared key for the tag-name setting, written by the consumer pane and read by the transport,
 * plus its label.
 */
package com.talnoro.ghTester.tagTransport;

import com.talnoro.ghTester.nls.GHMessages;

public class TagTransportConstants {
	
	public final static String TAG_NAME_CONFIG = "tagName";
	public final static String TAG_NAME_LABEL = GHMessages.TagTransportConstants_value;
	
	
}
