package com.talnoro.fieldactions;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.talnoro.a3.a3utils.MFNModificationListener;
import com.talnoro.a3.a3utils.MessageCompilationUtils.MessageCompilationResults;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldactions.PathObject;
import com.talnoro.a3.a3utils.fieldactions.PathObject.SiblingNameProvider;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.NameProvider;
import com.talnoro.a3.path.PathBuilder;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.value.messageChildrenAction.MessageChildrenAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.xml.QName;

/**
 * Runs the field actions of a message that is sent, and finds the fields of a message by their
 * paths. A path is the names of the fields from below the root down to the field, each after a
 * {@code /}, with {@code [n]} after a name for its occurrence among same-named siblings past the first.
 */
public final class MessageProcessingUtils {

	/** Gives the node tree of another kind of node, such as a pattern over message fields. */
	public interface NodeProvider<N, M> {
		M node(N node);

		List<? extends N> children(N node);
	}

	/** Names a node by its name without its namespace prefix. */
	public static final NameProvider LOCAL_NAME = new NameProvider() {
		@Override
		public String getName(final MessageFieldNode node) {
			return localName(node.getName());
		}

		@Override
		public String getNameGivenParent(final MessageFieldNode node, final MessageFieldNode parent) {
			return getName(node);
		}
	};

	/** Names a node by its own name. */
	public static final NameProvider IDENTITY_NAME = NameProvider.IDENTITY;

	private MessageProcessingUtils() {
	}

	/** Runs the value, validate and store actions of a copy of the tree, and returns the copy. */
	public static MessageFieldNode processFieldActions(final MessageFieldNode node, final FieldActionProcessingContext context, final NodeProcessorSession session, final ActionResultCollection results) {
		return processFieldActions(node, context, session, results, new int[0], new MessageCompilationResults(), MFNModificationListener.NONE);
	}

	/** Runs the field actions of the tree, on a copy unless the compilation turned copying off, and returns the tree they ran on. */
	public static MessageFieldNode processFieldActions(final MessageFieldNode node, final FieldActionProcessingContext context, final NodeProcessorSession session, final ActionResultCollection results,
			final MessageCompilationResults compiled, final MFNModificationListener listener) {
		return processFieldActions(node, context, session, results, new int[0], compiled, listener);
	}

	/**
	 * Runs the field actions of the tree, but for those of the excluded outer types, each where the
	 * context has its category on; an optional field whose value comes out empty is told to the
	 * listener.
	 *
	 * @return the tree the actions ran on: a copy, unless the compilation turned copying off
	 */
	public static MessageFieldNode processFieldActions(final MessageFieldNode node, final FieldActionProcessingContext context, final NodeProcessorSession session, final ActionResultCollection results,
			final int[] excludedOuterTypes, final MessageCompilationResults compiled, final MFNModificationListener listener) {
		if (node == null) {
			return null;
		}
		final MessageFieldNode target = compiled == null || compiled.isCloneRequired() ? node.cloneNode() : node;
		Map<MessageFieldNode, Boolean> relevant = null;
		if (compiled != null && !compiled.getNodesWithActions().isEmpty()) {
			relevant = new IdentityHashMap<>();
			for (MessageFieldNode n : compiled.getNodesWithActions()) {
				for (; n != null && relevant.put(n, Boolean.TRUE) == null; n = n.getParent()) {
					// the node and its ancestors
				}
			}
		}
		runActions(node, target, context, results, excludedOuterTypes, relevant, listener == null ? MFNModificationListener.NONE : listener);
		return target;
	}

	private static void runActions(final MessageFieldNode source, final MessageFieldNode target, final FieldActionProcessingContext context, final ActionResultCollection results,
			final int[] excluded, final Map<MessageFieldNode, Boolean> relevant, final MFNModificationListener listener) {
		if (relevant != null && !relevant.containsKey(source)) {
			return;
		}
		boolean valueSet = false;
		boolean children = true;
		if (source.getFieldActionGroup() != null) {
			for (final FieldAction action : source.getFieldActionGroup()) {
				children &= action.isEnabled() || !(action instanceof MessageChildrenAction);
				if (action.isEnabled() && !isExcluded(action.getOuterType(), excluded) && context.isActionFlag(action.getCategory())) {
					action.process(context, results, source, target);
					valueSet |= action.getCategory() == FieldActionCategory.VALUE;
				}
			}
		}
		if (valueSet && target.isOptional() && target.isLeaf()) {
			final Object value = target.getValue();
			if (value == null || value.toString().isEmpty()) {
				listener.removeOptionalField(target);
			}
		}
		final int count = children ? Math.min(source.getChildCount(), target.getChildCount()) : 0;
		for (int i = 0; i < count; i++) {
			runActions(source.getChild(i), target.getChild(i), context, results, excluded, relevant, listener);
		}
	}

	private static boolean isExcluded(final int outerType, final int[] excluded) {
		for (final int e : excluded) {
			if (e == outerType) {
				return true;
			}
		}
		return false;
	}

	/** @return the node's path from below its root, its names as the provider gives them */
	public static String getPath(final MessageFieldNode node, final NameProvider nameProvider) {
		return new PathObject(node, nameProvider).getFullPath();
	}

	/** @return the node's path from below its root, its names as the provider gives them */
	public static PathObject getPath(final MessageFieldNode node, final SiblingNameProvider nameProvider) {
		return new PathObject(node, nameProvider);
	}

	/** @return the node at the path under the root, by the nodes' own names, or null */
	public static MessageFieldNode getNodeFromPath(final String path, final MessageFieldNode root) {
		return getNodeFromPath(path, root, NameProvider.IDENTITY);
	}

	/** @return the node at the path under the root, the path's names as the provider gives them, or null */
	public static MessageFieldNode getNodeFromPath(final String path, final MessageFieldNode root, final NameProvider nameProvider) {
		return getNodeFromPath(path, root, nameProvider, nameProvider);
	}

	/**
	 * @return the node at the path under the root, or null: a field matches a segment where either
	 *         provider gives it the segment's name, the occurrence counted among the fields that match
	 */
	public static MessageFieldNode getNodeFromPath(final String path, final MessageFieldNode root, final NameProvider pathNameProvider, final NameProvider nodeNameProvider) {
		if (root == null || path == null) {
			return null;
		}
		final String text = path.startsWith("/") ? path.substring(1) : path; //$NON-NLS-1$
		if (text.isEmpty()) {
			return root;
		}
		MessageFieldNode node = root;
		for (final IPathSegment segment : PathBuilder.valueOf(text)) {
			MessageFieldNode next = null;
			int seen = 0;
			for (int i = 0; i < node.getChildCount() && next == null; i++) {
				final MessageFieldNode child = node.getChild(i);
				if (Objects.equals(segment.name(), pathNameProvider.getName(child)) || Objects.equals(segment.name(), nodeNameProvider.getName(child))) {
					if (!segment.isUnique() || segment.occurrence() == null || seen++ == segment.occurrence()) {
						next = child;
					}
				}
			}
			if (next == null) {
				return null;
			}
			node = next;
		}
		return node;
	}

	/** @return the node that the segments lead to from the root, by the nodes' names, or null */
	public static MessageFieldNode getNode(final MessageFieldNode root, final List<IPathSegment> path) {
		if (root == null || path == null) {
			return null;
		}
		return path.isEmpty() ? root : getNodeFromPath(PathBuilder.asString(path), root);
	}

	/** @return the node that the segments lead to from the root, by the nodes' names, or null */
	public static MessageFieldNode getNode(final List<IPathSegment> path, final MessageFieldNode root) {
		return getNode(root, path);
	}

	/** @return every node of the tree under its path, by the nodes' own names, in walk order */
	public static Map<String, MessageFieldNode> flattenTree(final MessageFieldNode root) {
		return flattenTree(root, NameProvider.IDENTITY);
	}

	/** @return every node of the tree under its path, in walk order */
	public static Map<String, MessageFieldNode> flattenTree(final MessageFieldNode root, final NameProvider nameProvider) {
		final Map<String, MessageFieldNode> tree = new LinkedHashMap<>();
		if (root != null) {
			MessageFieldNodes.doDepthFirstWalk(root, node -> tree.put(getPath(node, nameProvider), node));
		}
		return tree;
	}

	/** @return the node's name after its parent's, where it has a parent below the root */
	public static String getHierarchicalNodeName(final MessageFieldNode node) {
		final MessageFieldNode parent = node.getParent();
		if (parent == null || parent.getParent() == null) {
			return node.getName();
		}
		return parent.getName() + "/" + node.getName(); //$NON-NLS-1$
	}

	/** @return the names of the node and its ancestors below the root, joined by {@code /} */
	public static String getHierarchicalNodeFullName(final MessageFieldNode node) {
		final List<String> names = new ArrayList<>();
		for (MessageFieldNode n = node; n != null && (n == node || n.getParent() != null); n = n.getParent()) {
			names.add(0, n.getName());
		}
		return String.join("/", names); //$NON-NLS-1$
	}

	/** @return the name of a store action that stores the node */
	public static String getStoreActionDescription(final MessageFieldNode node) {
		return "Store " + getHierarchicalNodeName(node); //$NON-NLS-1$
	}

	/** @return true when the node has an enabled field action or filter, so a run processes it */
	public static boolean isProcessedNode(final MessageFieldNode node) {
		return hasEnabled(node.getFieldActionGroup()) || hasEnabled(node.getFilterActionGroup());
	}

	private static boolean hasEnabled(final FieldActionGroup group) {
		if (group != null) {
			for (final FieldAction action : group) {
				if (MessageFieldNodes.ENABLED.apply(action)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return true when the node's name is the delimiter's: by local name alone where asked, else
	 *         the node's whole name, prefix included
	 */
	public static boolean matchesIgnoreSiblingDelim(final MessageFieldNode node, final QName delimiter, final boolean localNameOnly) {
		if (node == null || delimiter == null || node.getName() == null) {
			return false;
		}
		return (localNameOnly ? localName(node.getName()) : node.getName()).equals(delimiter.getLocalName());
	}

	/** Expands every field of the tree that an expander can expand. */
	public static void expandFieldAllAndSetProcessConfiguration(final MessageFieldNode root, final FieldActionProcessingContext context) {
		if (root != null) {
			FieldExpanderUtils.expandAll(root);
		}
	}

	/**
	 * Makes each equality check of the expected message that reads tags expect the tags' present
	 * values; a check whose tag is unknown keeps its expression.
	 *
	 * @return the message
	 */
	public static MessageFieldNode normaliseTagValidatedMessage(final MessageFieldNode expected, final TagDataStore store) {
		if (expected == null || store == null) {
			return expected;
		}
		MessageFieldNodes.doDepthFirstWalk(expected, node -> {
			if (node.getFieldActionGroup() == null) {
				return;
			}
			for (final FieldAction action : node.getFieldActionGroup()) {
				if (action instanceof EqualityAction && ((EqualityAction) action).isUseTags() && ((EqualityAction) action).getExpression() != null) {
					try {
						final Object value = TagDataStoreTagReplacer.processTaggedString(store, ((EqualityAction) action).getExpression());
						((EqualityAction) action).setExpression(value == null ? "" : value.toString()); //$NON-NLS-1$
					} catch (final TagNotFoundException e) {
						// an unknown tag leaves the check as it is
					}
				}
			}
		});
		return expected;
	}

	private static String localName(final String name) {
		if (name == null) {
			return null;
		}
		final int colon = name.indexOf(':');
		return colon < 0 ? name : name.substring(colon + 1);
	}
}
