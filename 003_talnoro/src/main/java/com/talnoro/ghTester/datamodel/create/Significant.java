package com.talnoro.ghTester.datamodel.create;

import com.talnoro.ghTester.recordingstudio.merge.Cardinality;
import com.talnoro.ghTester.recordingstudio.merge.MessageFieldNodePattern;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Decides which ancestor groups of a pattern node are significant enough to give it context.
 */
public class Significant {

	/**
	 * @return null if there isn't a significant parent
	 */
	static MessageFieldNodePattern getSignificantParent(MessageFieldNodePattern node) {
		// Ignore the first node
		node = node.getParent();

		// Memoises whether a subtree holds significant nodes, keyed by identity, for this one
		// upward walk. Shared subtrees are then evaluated only once while climbing.
		Map<MessageFieldNodePattern, Boolean> knownSignificance = new IdentityHashMap<>();
		while(node != null) {
			if(isSignificantBranch(node, knownSignificance)) {
				return node;
			}
			node = node.getParent();
		}
		return null;
	}

	static boolean isSignificantBranch(MessageFieldNodePattern node, Map<MessageFieldNodePattern, Boolean> nodes) {
		if(node.getCardinality() == Cardinality.MAYBE_ONE) {
			// An optional group is insignificant inside a choice or when it only wraps a single non-message child
			if(isChoice(node.getParent()) || node.getChildren().size() == 1 && !node.getChildren().get(0).getOutput().isMessage()) {
				return false;
			} else {
				return true;
			}
		} else if(node.getCardinality() != Cardinality.ONE){
			// Groups that aren't "exactly once" are always
			// significant
			return true;
		} else if(containsAtLeastTwoSignificantNodes(node.getChildren(), nodes)) {
			// Groups that contain at least two significant nodes are significant
			// as they give context, unless they're choices
			return !isChoice(node);
		} else {
			// An exactly-once group with fewer than two significant children adds no context.
			return false;
		}
	}
	/**
	 * Check if the supplied node forms a choice, i.e. all of its children are optional.
	 */
	public static boolean isChoice(MessageFieldNodePattern node) {
		if(node == null) return false;
		if(!node.hasOneChild()) return false;

		for(MessageFieldNodePattern child : node.getChildren()) {
			if(child.getCardinality() != Cardinality.MAYBE_ONE) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Counts children, not descendants. Two significant nodes under the same child count only
	 * once.
	 */
	private static boolean containsAtLeastTwoSignificantNodes(Collection<? extends MessageFieldNodePattern> nodes, Map<MessageFieldNodePattern, Boolean> knownSignificance) {
		int count = 0;
		for(MessageFieldNodePattern node : nodes) {
			if(containsSignificantNodes(node, knownSignificance)) {
				++count;
				// Stops at the second hit so the remaining siblings are never explored.
				if(count == 2) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean containsSignificantNodes(MessageFieldNodePattern node, Map<MessageFieldNodePattern, Boolean> knownSignificance) {
		Boolean cached = knownSignificance.get(node);
		if(cached != null) return cached; // Promote to boolean

		// A node counts if it or any descendant is significant. The result is cached before
		// returning.
		boolean b = node.isSignificant() || containsSignificantNodes(node.getChildren(), knownSignificance);
		knownSignificance.put(node, b);
		return b;
	}
	private static boolean containsSignificantNodes(Collection<? extends MessageFieldNodePattern> nodes, Map<MessageFieldNodePattern, Boolean> knownSignificance) {
		for(MessageFieldNodePattern node : nodes) {
			if(containsSignificantNodes(node, knownSignificance)) {
				return true;
			}
		}
		return false;
	}

}
