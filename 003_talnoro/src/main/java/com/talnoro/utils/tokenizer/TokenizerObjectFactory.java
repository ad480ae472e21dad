package com.talnoro.utils.tokenizer;

/**
 * Makes the nodes of a tree built by {@link TokenizerUtils}.
 */
public interface TokenizerObjectFactory {

	/** A container for one part of a name. */
	TokenizerObject createContainer(String token);

	/**
	 * The leaf for the last part of a name.
	 *
	 * @param token the last part
	 * @param leafValue what the leaf stands for (by default the whole name)
	 * @param description a description, or null
	 */
	TokenizerObject createLeaf(String token, String leafValue, String description);
}
