/*
 * Holds the property names the message comparison controls use as event keys, such as the ones the
 * up and down navigation buttons fire.
 */
package com.talnoro.ghTester.gui.messagecomparison.control;

public class ControlProperties {
	public static final String UP_BUTTON = "up_button";
	public static final String DOWN_BUTTON = "down_button";
	public static final String FIELD_ACTION_TYPE_CHANGED = "field_action_type_changed";
	public static final String EXPECTED_MESSAGE_OVERWRITTEN = "expected_message_overwritten";
}
