package com.talnoro.eventmonitor;

/**
 * The direction of a recorded event, each tied to the action type that a test step of that
 * direction has.
 */
public enum DirectionType {
	REQUEST("send_request_action"),
	REPLY("receive_reply_action"),
	PUBLISH("publish_action"),
	SUBSCRIBE("subscribe_action");

	private final String m_actionType;

	DirectionType(String actionType) {
		m_actionType = actionType;
	}

	public String getActionType() {
		return m_actionType;
	}

	/**
	 * @return the direction whose action type is the given one; a received request counts as a
	 *         request and a sent reply as a reply. Null for any other action type.
	 */
	public static DirectionType getDirectionForAction(String actionType) {
		if ("message_switch_action".equals(actionType)) {
			return REQUEST;
		}
		if ("send_reply_action".equals(actionType)) {
			return REPLY;
		}
		for (DirectionType type : values()) {
			if (type.m_actionType.equals(actionType)) {
				return type;
			}
		}
		return null;
	}
}
