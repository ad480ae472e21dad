/*
 * Holds the fixed list of six message action type names and hands it out; the list comes from
 * Arrays.asList, so it cannot be added to or removed from.
 */
package com.talnoro.ghTester.gui;

import java.util.Arrays;
import java.util.Collection;

/**
 * helper class for working with message action types
 *
 */
public class MessageActionDefinitionTypes {

	private static final Collection<String> TYPES = Arrays.asList(
			"publish_action",
			"send_request_action",
			"send_reply_action",
			"subscribe_action",
			"receive_reply_action",
			"receive_request_action");
	
	public static Collection<String> getTemplateTypes() {
		return TYPES;
	}
}
