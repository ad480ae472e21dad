package com.talnoro.ghTester.gui;

import com.talnoro.lang.Visitor;
import com.talnoro.lang.Visitors;
import com.talnoro.tags.TagDataStore;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Static helpers for walking and querying TestNode trees; not instantiable.
 */
public class TestNodes {

	private TestNodes() {}

	/**
	 * Build up the heirarchy path leading to this test node.
	 *
	 * @param sb
	 *            [in/out] the string buffer to append heirarchy information to.
	 * @param action
	 *            [in] the test node to append parent information for.
	 */
	public static void getPath(final StringBuilder sb, TestNode action) {
		// Builds the path root first by recursing to the parent before appending this node. For a
		// root Test[A] with this node, Action[B], at child index 2, the result is
		// "Test[A]/2=>Action[B]".
		if (action.getParent() != null) {
			getPath(sb, action.getParent());
			sb.append("/");
			sb.append(action.getParent().getIndex(action));
			sb.append("=>");
		}

		final EditableResource resource = action.getResource();

		sb.append(resource.getType());
		sb.append("[");
		sb.append(resource.getID());
		sb.append("]");
    }

	/**
	 * Import any tags that are present on testnodes that are not present on the
	 * target tag data store.
	 *
	 * @param importTDS
	 *            the tag data store to use for the default values **can be
	 *            null**.
	 * @param importTestNode
	 *            the test node whose tags are to be imported.
	 * @param targetTDS
	 *            the tag data store which receives the imports.
	 */
	public static void importUsedTags(final TagDataStore importTDS, final TestNode importTestNode, final TagDataStore targetTDS) {
		// A tag already in the target is never overwritten. New tags get an empty value and
		// description unless importTDS is non-null and holds the tag.
		for (String tag : getTags(importTestNode)) {
			if (!targetTDS.contains(tag)) {
                Object value = "";
                String description = "";
                if(importTDS != null && importTDS.contains(tag)) {
	                value = importTDS.getDefaultValue(tag);
	                description = importTDS.getDescription(tag);
	                }

	            targetTDS.newValue(tag, description, value);
				}
			}
		}

	public static Set<String> getTags(TestNode root)  {
	    final Set<String> tags = new HashSet<String>();
	    // The set removes duplicates, so a tag used on several nodes appears once.
	    doDepthFirstWalk(root, new Visitor<TestNode>() {
			@Override
			public void visit(TestNode e) {
				tags.addAll(Arrays.asList(e.getResource().getTags(true)));
			}
	    });
	    return tags;
	}

	public static void setEnabled(TestNode action, boolean enabled) {
		EditableResource resource = action.getResource();
		if (resource instanceof ActionDefinition) {
			((ActionDefinition) resource).setEnabled(enabled);
		}
	}

	public static boolean isEnabledRecursive(TestNode action) {
		TestNode node = action;
		// Walks up to the root. A null node yields true, so a root's parent counts as enabled.
		while (node != null) {
			if (!isEnabled(node)) {
				return false;
			}
			node = node.getParent();
		}
		return true;
	}

	/**
	 * Only ActionDefinition resources can be disabled; any other resource counts as enabled.
	 */
	public static boolean isEnabled(TestNode node) {
		EditableResource resource = node.getResource();
		if (resource instanceof ActionDefinition) {
			if (!((ActionDefinition) resource).isEnabled()) {
				return false;
			}
		}
		return true;
	}

	public static boolean canDisableActionType(TestNode node) {
		if (node.getResource() instanceof ActionDefinition && ((ActionDefinition) node.getResource()).canDisableActionType()) {
			return true;
		}
		return false;
	}

	public static boolean canChangeEnableState(TestNode action) {
		// The node's own state is not checked, only that of its ancestors, so a disabled node
		// under enabled parents can still be re-enabled.
		if (canDisableActionType(action) && isEnabledRecursive(action.getParent())) {
			return true;
		}
		return false;
	}

	public static boolean isDescendant(TestNode node, TestNode of) {
		// Matching is by resource ID and starts at the node itself, so a node counts as its own
		// descendant.
		TestNode current = node;
		while (current != null) {
			if (current.getResource().getID().equals(of.getResource().getID())) {
				return true;
			}
			current = current.getParent();
		}
		return false;
	}

	public static boolean isDescendant(TestNode node, TestNode[] of) {
		for (TestNode testNode : of) {
			// Only the identical reference is skipped. A different entry with the same resource ID
			// still matches.
			if (node != testNode) {
				if (isDescendant(node, testNode)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean hasDescendants(TestNode[] nodes) {
		for (TestNode testNode : nodes) {
			if (isDescendant(testNode, nodes)) {
				return true;
			}
		}
		return false;
	}

	public static List<TestNode> getNodesNearestToRoot(TestNode[] nodes) {
		List<TestNode> ns = new ArrayList<TestNode>();
		// Keeps entries not at or below any other entry. Two distinct entries with the same
		// resource ID exclude each other, so neither is kept.
		for (TestNode node : nodes) {
			if (!isDescendant(node, nodes)) {
				ns.add(node);
			}

		}
		return ns;
	}

	public static void doDepthFirstWalk(TestNode startNode, Visitor<TestNode> action) {
		doDepthFirstWalk(startNode, action, Predicates.<TestNode>alwaysTrue());
	}

	public static void doDepthFirstWalk(TestNode startNode, Visitor<TestNode> action, Predicate<TestNode> shouldTraverse) {
		doDepthFirstSearch(startNode,
				Visitors.asPredicate(action, false),
				shouldTraverse);
	}

	public static TestNode doDepthFirstSearch(TestNode startNode, Predicate<TestNode> search) {
		return doDepthFirstSearch(startNode, search, Predicates.<TestNode>alwaysTrue());
	}

	/**
	 * Pre-order: a node is tested before its children, and the first match is returned. If
	 * shouldTraverse rejects a node, its whole subtree is skipped. Returns null when nothing
	 * matches.
	 */
	public static TestNode doDepthFirstSearch(TestNode startNode, Predicate<TestNode> search, Predicate<TestNode> shouldTraverse) {
		if (shouldTraverse.apply(startNode)) {
			if (search.apply(startNode)) {
				return startNode;
			}

			for (Object element : startNode.getChildArray()) {
				TestNode node = (TestNode) element;

				TestNode toReturn = doDepthFirstSearch(node, search, shouldTraverse);
				if (toReturn != null) {
					return toReturn;
				}
			}
		}
		return null;
	}


	public static void transferChildren(TestNode from, TestNode to) {
	    // Snapshot first so the loop walks this copy, not from's own child list. Children keep
	    // their order in to.
	    List<TestNode> copyOfChildren = new ArrayList<TestNode>(from.getChildArray());
	    from.removeAllChildren();
	    for (TestNode child : copyOfChildren) {
			to.addChild(child);
		}
    }

	public static TestNode getChildTestNodeByID(ActionDefinition action, String id) {
		if (id == null) {
			return null;
		}
		// TODO add better support here for keeping references to the child nodes.
		TestNode rootNode = action.getRoot();


		// Only direct children of the action's root are searched, and the first ID match wins.
		for (Object object : rootNode.getChildArray()) {
			TestNode child = (TestNode) object;
			if (id.equals(child.getResource().getID())) {
				return child;
			}
		}

		return null;
	}

	public static List<ActionDefinition> getChildActions(TestNode root) {
		List<ActionDefinition> actions = new ArrayList<ActionDefinition>(root.getChildCount());
		for (Object object : root.getChildArray()) {
			if (((TestNode) object).getResource() instanceof ActionDefinition) {
				actions.add((ActionDefinition) ((TestNode) object).getResource());
			}
		}
		return actions;
	}

	public static Set<TestNode> getDescendants(TestNode root) {
		final Set<TestNode> result = new HashSet<TestNode>();
		// Walking from each child leaves the root itself out of the result.
		for (TestNode child : root.getChildArray()) {
			doDepthFirstWalk(child,  Visitors.of(result));
		}

		return result;
	}

	/**
	 * Tests whether one test node is before another in a depth first walk of the tree hierarchy.
	 * A parent is before all of its children.
	 *
	 * @param node1 the node I think is before the second
	 * @param node2 the node I think is after the first
	 * @return true if the first is indeed before the second on a depth first walk of the test tree
	 */
	public static boolean isBefore(final TestNode node1, final TestNode node2) {
		// A node is never before itself, and nodes in different trees are never ordered.
		if (node1.equals(node2)) {
			return false;
		}

		TestNode root1 = getRootNode(node1);
		TestNode root2 = getRootNode(node2);

		if (!root1.equals(root2)) {
			// different roots, not before
			return false;
		}

		// The search stops at whichever of the two nodes comes first in pre-order. So an ancestor
		// is always before its descendants.
		return node1.equals(doDepthFirstSearch(root1,
				new Predicate<TestNode>() {

					@Override
					public boolean apply(TestNode t) {
						if (t.equals(node1) || t.equals(node2)) {
							return true;
						}
						return false;
					}

				}));
	}

	public static TestNode getRootNode(TestNode testNode) {
		TestNode parent = testNode;
		while (parent.getParent() != null) {
			parent = parent.getParent();
		}

		return parent;
    }

	public static void swapChildren(final TestNode a, final TestNode b) {
		// Both child lists are detached before either is reattached. With a == b, the children end
		// up back on that node.
		List<TestNode> buffer1 = a.removeAllChildren();
		List<TestNode> buffer2 = b.removeAllChildren();

		a.addAllChildren(buffer2, 0);
		b.addAllChildren(buffer1, 0);
	}

	/**
	 * Checks whether any of the provided nodes have
	 * a registered resource viewer.
	 *
	 * @param arrays
	 * 			A series of TestNode arrays based on what would be the multi-selection
	 * 			in the test tree.
	 * @return
	 * 		Whether the resource viewer menu option is valid for the current
	 * 		TestNode selection.
	 */
	public static boolean hasResourceViewer(TestNode[] arrays) {
		// An empty selection yields false.
		for (TestNode testNode : arrays) {
			if (testNode.getResource().hasResourceViewer()) {
				return true;
			}
		}

		return false;
	}
}
