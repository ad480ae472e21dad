package com.talnoro.utils.tokenizer;

/**
 * A node of a tree built from delimited names such as "db/host": containers hold the parts,
 * leaves end the names.
 */
public interface TokenizerObject {

	void append(TokenizerObject child);

	/** The child container named by the token, or null. */
	TokenizerObject contains(String token);
}
