package com.talnoro.fieldactions;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;

/** Questions about a message that a phaser answers. */
public final class MessageActionProcessorPhasers {

	private MessageActionProcessorPhasers() {
	}

	/** @return true when a node of the tree holds an enabled action of the phaser's phase */
	public static boolean containsEnabledAction(final MessageActionProcessorPhaser phaser, final MessageFieldNode root) {
		if (root == null) {
			return false;
		}
		final boolean[] found = new boolean[1];
		MessageFieldNodes.doDepthFirstWalk(root, node -> {
			if (!found[0]) {
				for (final FieldAction action : phaser.getActions(node)) {
					found[0] |= action.isEnabled();
				}
			}
		});
		return found[0];
	}
}
