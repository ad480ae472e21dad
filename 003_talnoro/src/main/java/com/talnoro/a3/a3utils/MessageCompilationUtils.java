package com.talnoro.a3.a3utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;

/**
 * Prepares a message's node tree for the steps that run its field actions, once when the test is
 * compiled rather than for each message.
 */
public final class MessageCompilationUtils {

	/** The ID of the node processor extension that holds a message's SOAP headers. */
	static final String SOAP_HEADERS_EXTENSION = "soap.headers";

	/** What a tree compiles to: the nodes that have enabled actions, in walk order, and whether it has SOAP header actions. */
	public static final class MessageCompilationResults {
		private final List<MessageFieldNode> m_nodesWithActions;
		private final boolean m_soapHeaderActions;
		private boolean m_cloneRequired = true;

		/** Results of a tree with nothing to run. */
		public MessageCompilationResults() {
			this(Collections.emptyList(), false);
		}

		MessageCompilationResults(final List<MessageFieldNode> nodesWithActions, final boolean soapHeaderActions) {
			m_nodesWithActions = Collections.unmodifiableList(nodesWithActions);
			m_soapHeaderActions = soapHeaderActions;
		}

		/** @return the nodes that have enabled field actions or filters, depth first */
		public List<MessageFieldNode> getNodesWithActions() {
			return m_nodesWithActions;
		}

		/** @return true, unless disabled, when the actions are to run on a copy of the tree, leaving the tree as it is */
		public boolean isCloneRequired() {
			return m_cloneRequired;
		}

		/** Lets the actions run on the tree itself. */
		public void disableClone() {
			m_cloneRequired = false;
		}

		/** @return true when a node's processor carries enabled SOAP header actions */
		public boolean containsSOAPHeaderActions() {
			return m_soapHeaderActions;
		}
	}

	private MessageCompilationUtils() {
	}

	public static MessageCompilationResults compileMessage(final MessageFieldNode root) {
		final List<MessageFieldNode> nodes = new ArrayList<>();
		final boolean[] soapHeaders = new boolean[1];
		MessageFieldNodes.doDepthFirstWalk(root, node -> {
			if (hasEnabledAction(node.getFieldActionGroup()) || hasEnabledAction(node.getFilterActionGroup())) {
				nodes.add(node);
			}
			if (node.getNodeProcessor() != null) {
				final NodeProcessorExtension extension = node.getNodeProcessor().getExtension(SOAP_HEADERS_EXTENSION);
				soapHeaders[0] |= extension != null && extension.isEnabled();
			}
		});
		return new MessageCompilationResults(nodes, soapHeaders[0]);
	}

	private static boolean hasEnabledAction(final FieldActionGroup group) {
		for (final FieldAction action : group) {
			if (action.isEnabled()) {
				return true;
			}
		}
		return false;
	}
}
