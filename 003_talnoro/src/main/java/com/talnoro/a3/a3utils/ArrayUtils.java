package com.talnoro.a3.a3utils;

import java.util.Objects;

import com.talnoro.a3.path.PathNode;

/**
 * Recognises the elements of arrays in message trees: nodes that share their name with a sibling.
 */
public final class ArrayUtils {

	private ArrayUtils() {
	}

	/** @return true when another child of the node's parent has the node's name */
	public static <T extends PathNode<T>> boolean isArrayElement(final PathNode<T> node) {
		final T parent = node.getParent();
		if (parent == null) {
			return false;
		}
		for (final T sibling : parent.getChildren()) {
			if (sibling != node && Objects.equals(sibling.getName(), node.getName())) {
				return true;
			}
		}
		return false;
	}
}
