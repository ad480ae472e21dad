package com.talnoro.a3.a3utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.base.Predicate;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.lang.Visitor;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

/**
 * Creates the nodes of messages to send, and walks, searches and reads node trees.
 */
public final class MessageFieldNodes {

	/** Holds for a field action that is enabled. */
	public static final Predicate<FieldAction> ENABLED = action -> action != null && action.isEnabled();

	/** Is told each node of a breadth first walk; the walk goes below a node only when it returns true. */
	public interface BreadthFirstWalkListener {
		boolean accept(MessageFieldNode node);
	}

	/** Gathers the nodes it visits into a collection. */
	public static class GetNodesVisitor implements Visitor<MessageFieldNode> {
		private final Collection<? super MessageFieldNode> m_nodes;

		public GetNodesVisitor(final Collection<? super MessageFieldNode> nodes) {
			m_nodes = nodes;
		}

		@Override
		public void visit(final MessageFieldNode visited) {
			m_nodes.add(visited);
		}
	}

	private MessageFieldNodes() {
	}

	/** @return a new, unnamed message node of a message to send */
	public static MessageFieldNode create() {
		return new MessageFieldNodeImpl();
	}

	public static MessageFieldNode create(final String name, final Type type) {
		return new MessageFieldNodeImpl(name, type);
	}

	public static MessageFieldNode create(final String name, final Object value, final Type type) {
		return new MessageFieldNodeImpl(name, value, type);
	}

	/** Makes the target a copy of the source tree; returns the target. */
	public static MessageFieldNode copyToFrom(final MessageFieldNode target, final MessageFieldNode source) {
		target.copyOf(source);
		return target;
	}

	/** Puts the default primary action into each node of the tree that has none. */
	public static void ensureActionDefaults(final MessageFieldNode root) {
		doDepthFirstWalk(root, node -> node.ensureActionDefaults(node.getFieldActionGroup()));
	}

	/** Visits the node, then each subtree of its children in turn. */
	public static void doDepthFirstWalk(final MessageFieldNode node, final Visitor<? super MessageFieldNode> visitor) {
		if (node == null) {
			return;
		}
		visitor.visit(node);
		for (final MessageFieldNode child : new ArrayList<>(node.getChildren())) {
			doDepthFirstWalk(child, visitor);
		}
	}

	/** Visits, depth first, each node that the predicate holds for. */
	public static void doDepthFirstSearch(final MessageFieldNode node, final Predicate<? super MessageFieldNode> predicate,
			final Visitor<? super MessageFieldNode> visitor) {
		doDepthFirstWalk(node, visited -> {
			if (predicate.apply(visited)) {
				visitor.visit(visited);
			}
		});
	}

	/** Visits the nodes level by level, the root first. */
	public static void doBreadthFirstWalk(final MessageFieldNode node, final Visitor<? super MessageFieldNode> visitor) {
		doBreadthFirstWalk(node, (BreadthFirstWalkListener) visited -> {
			visitor.visit(visited);
			return true;
		});
	}

	public static void doBreadthFirstWalk(final MessageFieldNode node, final BreadthFirstWalkListener listener) {
		if (node == null) {
			return;
		}
		final Deque<MessageFieldNode> queue = new ArrayDeque<>();
		queue.add(node);
		while (!queue.isEmpty()) {
			final MessageFieldNode next = queue.poll();
			if (listener.accept(next)) {
				queue.addAll(next.getChildren());
			}
		}
	}

	/** @return the first node, level by level, that the predicate holds for, or null */
	public static MessageFieldNode doBreadthFirstSearch(final MessageFieldNode node, final Predicate<? super MessageFieldNode> predicate) {
		final MessageFieldNode[] found = new MessageFieldNode[1];
		doBreadthFirstWalk(node, (BreadthFirstWalkListener) visited -> {
			if (found[0] == null && predicate.apply(visited)) {
				found[0] = visited;
			}
			return found[0] == null;
		});
		return found[0];
	}

	/** The outer type of a store action. */
	private static final int STORE_ACTIONS = 2;

	/** @return true when a node of the tree has an enabled store action */
	public static boolean hasEnabledStoreActions(final MessageFieldNode root) {
		return doBreadthFirstSearch(root, node -> {
			for (final FieldAction action : node.getFieldActionGroup()) {
				if (action.getOuterType() == STORE_ACTIONS && action.isEnabled()) {
					return true;
				}
			}
			return false;
		}) != null;
	}

	/**
	 * Hands the predicate each tag that the tree refers to, in its contents and its actions.
	 *
	 * @param stopWhenTrue true to stop at the first tag the predicate holds for
	 * @return true when the predicate held for a tag
	 */
	public static boolean visitTags(final MessageFieldNode root, final Predicate<? super String> predicate, final boolean stopWhenTrue) {
		final boolean[] held = new boolean[1];
		doBreadthFirstWalk(root, (BreadthFirstWalkListener) node -> {
			for (final String tag : tagsOf(node)) {
				if (predicate.apply(tag)) {
					held[0] = true;
					if (stopWhenTrue) {
						return false;
					}
				}
			}
			return !(held[0] && stopWhenTrue);
		});
		return held[0];
	}

	/** Adds the tags that the enabled actions of the tree refer to. */
	public static void getEnabledTagReferences(final MessageFieldNode root, final Set<String> references) {
		getEnabledTagReferences(root, references, null);
	}

	/**
	 * Adds the tags that the enabled actions of the tree refer to.
	 *
	 * @param outerTypes the outer types of the actions to read, or null for all
	 */
	public static void getEnabledTagReferences(final MessageFieldNode root, final Set<String> references, final Set<Integer> outerTypes) {
		doDepthFirstWalk(root, node -> {
			final List<String> tags = new ArrayList<>();
			for (final FieldActionGroup group : new FieldActionGroup[] { node.getFieldActionGroup(), node.getFilterActionGroup() }) {
				for (final FieldAction action : group) {
					if (action.isEnabled() && (outerTypes == null || outerTypes.contains(action.getOuterType()))) {
						action.getTagNames(tags);
					}
				}
			}
			references.addAll(tags);
		});
	}

	/** @return the tags of the node's content and of its actions and filters */
	private static Set<String> tagsOf(final MessageFieldNode node) {
		final Set<String> tags = new LinkedHashSet<>();
		if (node.getExpression() != null) {
			tags.addAll(TagUtils.extractTagNames(node.getExpression()));
		}
		final List<String> referenced = new ArrayList<>();
		for (final FieldActionGroup group : new FieldActionGroup[] { node.getFieldActionGroup(), node.getFilterActionGroup() }) {
			for (final FieldAction action : group) {
				action.getTagNames(referenced);
			}
		}
		tags.addAll(referenced);
		return tags;
	}

	/** @return the first node reached by following the names from the node, or null */
	public static MessageFieldNode getChildByName(final MessageFieldNode node, final String... names) {
		final MessageFieldNode[] found = node == null ? new MessageFieldNode[0] : node.findChildren(names);
		return found.length == 0 ? null : found[0];
	}

	/** The same as {@link #getChildByName(MessageFieldNode, String[])}. */
	public static MessageFieldNode getNodeAtPath(final MessageFieldNode node, final String[] path) {
		return getChildByName(node, path);
	}

	public static MessageFieldNode getRoot(final MessageFieldNode node) {
		MessageFieldNode root = node;
		while (root.getParent() != null) {
			root = root.getParent();
		}
		return root;
	}

	public static boolean isRoot(final MessageFieldNode node) {
		return node.getParent() == null;
	}

	/** @return true for the root of a tree, or of a message expanded from a field's content */
	public static boolean isRootOfMessage(final MessageFieldNode node) {
		return isRoot(node) || node.getParent().isExpanded();
	}

	/** @return the names of the node and its ancestors, the node's first */
	public static List<String> getNamesToRoot(final MessageFieldNode node) {
		final List<String> names = new ArrayList<>();
		for (MessageFieldNode n = node; n != null; n = n.getParent()) {
			names.add(n.getName());
		}
		return names;
	}

	/** @return true when the node, or one of its ancestors, repeats */
	public static boolean isWithinRepeatingContext(final MessageFieldNode node) {
		for (MessageFieldNode n = node; n != null; n = n.getParent()) {
			if (n.isRepeatingNode()) {
				return true;
			}
		}
		return false;
	}

	/** @return true when a field expander expanded the node's content into its children */
	public static boolean isExpanded(final MessageFieldNode node) {
		return node != null && node.isExpanded();
	}

	/** @return the type the node's content has when it is collapsed back into text or bytes */
	public static Type getCollapsedType(final MessageFieldNode node) {
		if (node.isExpanded() && node.getCoreType() != null) {
			return node.getCoreType();
		}
		return node.isMessage() ? NativeTypes.STRING.getInstance() : node.getType();
	}

	/** @return the node's content exactly: its expression, else its value as text; null for none */
	public static String getPreciseExpression(final MessageFieldNode node) {
		if (node.isNull()) {
			return null;
		}
		return node.getNodeContents();
	}

	/** @return the name of the node formatter of the node, or null when it has none */
	public static String getNodeFormatterDescription(final MessageFieldNode node) {
		final String formatter = node.getNodeFormatter();
		return formatter == null ? null : NodeFormatterManager.getInstance().getName(formatter);
	}

	/** @return the schema names that the nodes of the tree use, in walk order, without repeats */
	public static Set<String> getReferencedSchemaNames(final MessageFieldNode root) {
		final Set<String> names = new LinkedHashSet<>();
		doDepthFirstWalk(root, node -> {
			if (node.getSchemaName() != null) {
				names.add(node.getSchemaName());
			}
			if (node.getFieldExpanderProperties() != null && node.getFieldExpanderProperties().getSchemaName() != null) {
				names.add(node.getFieldExpanderProperties().getSchemaName());
			}
		});
		return names;
	}

	/**
	 * Puts back the node's default primary action where an edit of its actions left it without
	 * one.
	 *
	 * @param schemaName the schema of the node's message
	 */
	public static void checkPreEditAction(final MessageFieldNode node, final String schemaName) {
		if (node.isPreEditAction() && node.getPrimaryAction() == null) {
			node.ensureActionDefaults(node.getFieldActionGroup());
		}
	}

	/**
	 * @param ids the IDs of nodes, by node; the node's path is added to it
	 * @return the ID of the node: the one it has, else its path from the root, each name as
	 *         {@link ContextAwareNameProvider} gives it
	 */
	public static String getPath(final MessageFieldNode node, final Map<MessageFieldNode, String> ids) {
		return ids.computeIfAbsent(node, n -> MessageProcessingUtils.getPath(n, new ContextAwareNameProvider()));
	}

	/**
	 * @return the tags that the enabled actions of the tree refer to, with the values they have in
	 *         the store now; null when they refer to none that the store holds
	 */
	public static TagDataStore getTagValuesNow(final MessageFieldNode root, final TagDataStore store) {
		final Set<String> names = new LinkedHashSet<>();
		getEnabledTagReferences(root, names);
		return copyValues(names, store);
	}

	/**
	 * Like {@link #getTagValuesNow(MessageFieldNode, TagDataStore)} for the tags of a header and a
	 * body that actions of the outer types refer to.
	 */
	public static TagDataStore getTagValuesNow(final MessageFieldNode header, final MessageFieldNode body, final TagDataStore store,
			final Set<Integer> outerTypes) {
		final Set<String> names = new LinkedHashSet<>();
		if (header != null) {
			getEnabledTagReferences(header, names, outerTypes);
		}
		if (body != null) {
			getEnabledTagReferences(body, names, outerTypes);
		}
		return copyValues(names, store);
	}

	private static TagDataStore copyValues(final Set<String> names, final TagDataStore store) {
		final TagDataStore ret = new DefaultTagDataStore();
		for (final String name : names) {
			if (store != null && store.contains(name)) {
				final Object value = store.getValue(name);
				ret.newValue(name, store.getDescription(name), value);
				ret.setValue(name, value);
			}
		}
		return ret.size() == 0 ? null : ret;
	}
}
