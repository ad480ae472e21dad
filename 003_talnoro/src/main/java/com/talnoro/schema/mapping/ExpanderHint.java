package com.talnoro.schema.mapping;

/**
 * What the caller knows of the content that a field expander is about to build, handed to the
 * expander in the context of its expand settings under this interface's name.
 */
public interface ExpanderHint {

	/** @return a hint that later changes of this one do not reach, as one hint is handed to many expansions */
	ExpanderHint toImmutable();
}
