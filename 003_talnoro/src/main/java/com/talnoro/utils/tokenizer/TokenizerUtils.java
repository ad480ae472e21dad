package com.talnoro.utils.tokenizer;

import java.util.regex.Pattern;

/**
 * Builds trees from delimited names: "a/b/c" under a root gives the container "a", holding the
 * container "b", holding the leaf "c". Containers already present are reused.
 */
public final class TokenizerUtils {

	private TokenizerUtils() {
	}

	/** Adds the name to the tree; the leaf stands for the whole name. */
	public static void generateTokenisedStructure(final TokenizerObjectFactory factory, final TokenizerObject root, final String name, final String delimiter) {
		generateTokenisedStructure(factory, root, name, delimiter, name);
	}

	/** Adds the name to the tree, with a leaf that stands for {@code leafValue}. */
	public static void generateTokenisedStructure(final TokenizerObjectFactory factory, final TokenizerObject root, final String name, final String delimiter, final String leafValue) {
		final String[] tokens = name.split(Pattern.quote(delimiter), -1);
		TokenizerObject current = root;
		for (int i = 0; i < tokens.length - 1; i++) {
			TokenizerObject child = current.contains(tokens[i]);
			if (child == null) {
				child = factory.createContainer(tokens[i]);
				current.append(child);
			}
			current = child;
		}
		current.append(factory.createLeaf(tokens[tokens.length - 1], leafValue, null));
	}
}
