package com.talnoro.node;

import java.util.EnumMap;
import java.util.Map;

/** The actions of a menu on nodes, one of each type, enabled by what the selected node allows. */
public class NodeActionGroup {

	private final Map<NodeActionType, NodeAction> m_actions = new EnumMap<NodeActionType, NodeAction>(NodeActionType.class);

	public NodeActionGroup() {
		for (final NodeActionType type : NodeActionType.values()) {
			m_actions.put(type, new NodeAction(type));
		}
	}

	public NodeAction getAction(final NodeActionType type) {
		return m_actions.get(type);
	}

	/** Enables each action that the node allows and disables the others; a null node disables all. */
	public void processActions(final NodeActionSupport node) {
		for (final NodeAction action : m_actions.values()) {
			action.setEnabled(node != null && node.isActionSupported(action.getType()));
		}
	}
}
