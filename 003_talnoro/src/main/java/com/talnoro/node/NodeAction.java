package com.talnoro.node;

/** One action on a node, enabled or not for the node selected. */
public class NodeAction {

	private final NodeActionType m_type;
	private boolean m_enabled;

	public NodeAction(final NodeActionType type) {
		this(type, false);
	}

	public NodeAction(final NodeActionType type, final boolean enabled) {
		m_type = type;
		m_enabled = enabled;
	}

	public NodeActionType getType() {
		return m_type;
	}

	/** @return the name shown for the action */
	public String getName() {
		return m_type.toString();
	}

	public boolean isEnabled() {
		return m_enabled;
	}

	public void setEnabled(final boolean enabled) {
		m_enabled = enabled;
	}

	@Override
	public String toString() {
		return m_type.name();
	}
}
