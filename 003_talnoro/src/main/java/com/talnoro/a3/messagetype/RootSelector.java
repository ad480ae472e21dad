package com.talnoro.a3.messagetype;

import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;

/**
 * Chooses the root of a schema from which a new message starts.
 */
public interface RootSelector {

	/** @return the root, or null when the schema has none that fits */
	Root getRoot(Schema schema);
}
