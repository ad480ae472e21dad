/*
 * Schema action handler for the comparison trees. The two factory methods build left and right
 * variants that differ only in the edit menu they create for a node. The node action group is
 * wrapped once, on first request, in a decorator that adds next-diff, previous-diff and
 * node-viewer actions. The decorator consults the base group first.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaActionHandler;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.node.NodeAction;
import com.talnoro.node.NodeActionGroup;
import com.talnoro.node.NodeActionSupport;
import com.talnoro.node.NodeActionType;
import com.talnoro.schema.gui.NodeActionMenu;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

import java.util.EnumMap;
import java.util.Map;

public class MessageComparatorSchemaMenuHandler extends SchemaActionHandler {
	private final ComparatorActionFactory m_factory;
	/**
	 * Set lazily by getNodeActionGroup and then reused.
	 */
	private NodeActionGroup m_group;

	/**
	 * Private, so instances come only from the two factories, which subclass it anonymously. The
	 * null checks run after super(...), so the superclass constructor has already received the
	 * arguments.
	 */
	private MessageComparatorSchemaMenuHandler(SchemaPopupMenuProvider provider, ComparatorActionFactory factory, MessageFieldNodeSettings messageFieldNodeSettings, MessageTree messageTree) {
		super(provider, messageFieldNodeSettings, messageTree);

		if (provider == null) {
			throw new IllegalArgumentException("@param provider cannot be null"); //$NON-NLS-1$
		}
		if (factory == null) {
			throw new IllegalArgumentException("@param factory cannot be null"); //$NON-NLS-1$
		}
		if (messageFieldNodeSettings == null) {
			throw new IllegalArgumentException("@param messageFieldNodeSettings cannot be null"); //$NON-NLS-1$
		}
		if (messageTree == null) {
			throw new IllegalArgumentException("@param messageTree cannot be null"); //$NON-NLS-1$
		}

		m_factory = factory;
	}

	protected ComparatorActionFactory getActionFactory() {
		return m_factory;
	}

	@Override
	public NodeActionGroup getNodeActionGroup() {

		// Created on first call and reused, so later calls return the same decorator and the
		// enabled state of its actions persists between calls.
		if (m_group == null) {
			m_group = new NodeActionGroupDecorator(super.getNodeActionGroup());
		}
		return m_group;
	}

	/**
	 * The right-tree variant builds a MessageComparisonRightMenu for each node.
	 */
	public static MessageComparatorSchemaMenuHandler createRightTreeMenuHandler(final SchemaPopupMenuProvider provider, ComparatorActionFactory factory, MessageFieldNodeSettings messageFieldNodeSettings, MessageTree messageTree) {
		return new MessageComparatorSchemaMenuHandler(provider, factory, messageFieldNodeSettings, messageTree) {
			@Override
			protected NodeActionMenu createEditMenu(MessageFieldNode node) {
				return new MessageComparisonRightMenu(this, node);
			}
		};
	}

	/**
	 * The left-tree variant builds a MessageComparisonLeftMenu for each node.
	 */
	public static MessageComparatorSchemaMenuHandler createLeftTreeMenuHandler(final SchemaPopupMenuProvider provider, ComparatorActionFactory factory, MessageFieldNodeSettings messageFieldNodeSettings, MessageTree messageTree) {
		return new MessageComparatorSchemaMenuHandler(provider, factory, messageFieldNodeSettings, messageTree) {
			@Override
			protected NodeActionMenu createEditMenu(MessageFieldNode node) {
				return new MessageComparisonLeftMenu(this, node);
			}
		};
	}

	/**
	 * Adds comparison specific node actions to the action group
	 *
	 */
	private static class NodeActionGroupDecorator extends NodeActionGroup {

		private final NodeActionGroup m_decorated;
		/**
		 * EnumMap keyed by action type; values() iterates in the enum's declaration order.
		 */
		private final Map<NodeActionType, NodeAction> m_comparisonActionMap = new EnumMap<NodeActionType, NodeAction>(NodeActionType.class);

		public NodeActionGroupDecorator(NodeActionGroup decorated) {
			// Three comparison actions are registered, each under its own type.
			m_comparisonActionMap.put(NodeActionType.MOVE_TO_NEXT_DIFF, new NodeAction(NodeActionType.MOVE_TO_NEXT_DIFF, true));
			m_comparisonActionMap.put(NodeActionType.MOVE_TO_PREVIOUS_DIFF, new NodeAction(NodeActionType.MOVE_TO_PREVIOUS_DIFF, true));
			m_comparisonActionMap.put(NodeActionType.LAUNCH_NODE_VIEWER, new NodeAction(NodeActionType.LAUNCH_NODE_VIEWER, true));

			m_decorated = decorated;
		}

		/*
		 * (non-Javadoc)
		 * @see com.talnoro.node.NodeActionGroup#getAction(com.talnoro.node.NodeActionType)
		 */
		@Override
		public NodeAction getAction(NodeActionType type) {
			// The decorated group's action wins; the comparison map is used only when the
			// decorated group returns null for the type, so a base definition of, say,
			// MOVE_TO_NEXT_DIFF hides this group's one.
			NodeAction action = m_decorated.getAction(type);

			if (action != null) {
				return action;
			}

			return m_comparisonActionMap.get(type);
		}

		/*
		 * (non-Javadoc)
		 * @see com.talnoro.node.NodeActionGroup#processActions(com.talnoro.node.NodeActionSupport)
		 */
		@Override
		public void processActions(NodeActionSupport node) {
			// The base group is processed first. Each comparison action is then enabled exactly
			// when the node supports its type. With a null node the comparison actions keep their
			// previous enabled state.
			m_decorated.processActions(node);

			// Now process our actions
			if (node != null) {
				for (NodeAction na : m_comparisonActionMap.values()) {
					na.setEnabled(node.isActionSupported(na.getType()));
				}
			}
		}

	}
}
