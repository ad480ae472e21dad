package com.talnoro.node;

/** An action done to a node: the node (or what stands for it), the action and the event's ID. */
public class NodeActionEvent {

	private final Object m_source;
	private final NodeAction m_action;
	private final int m_eventID;

	public NodeActionEvent(final Object source, final NodeAction action, final int eventID) {
		m_source = source;
		m_action = action;
		m_eventID = eventID;
	}

	public Object getSource() {
		return m_source;
	}

	/** @return the action, or null for a change that no action stands for */
	public NodeAction getAction() {
		return m_action;
	}

	public int getEventID() {
		return m_eventID;
	}
}
