/*
 * Declares how a schema source becomes tree nodes, and defines path prefixes for internal and
 * unconfigured schemas.
 */
package com.talnoro.ghTester.schema.wizard.selection.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.schema.SchemaSource;

public interface SchemaNodeFactory {
	String SCHEMA_PATH_DELIMETER = "/";
	String INTERNAL_SCHEMA_PATH = GHMessages.SchemaNodeFactory_internal + SCHEMA_PATH_DELIMETER;
	String UNCONFIGURED_SCHEMA_PATH = GHMessages.SchemaNodeFactory_unconfigured + SCHEMA_PATH_DELIMETER;

	/**
	 * Returns the nodes from the top folder down to the leaf; the tree model reuses any that match
	 * and indexes the last one under the source ID.
	 */
	SchemaNode[] createNode(ModelParams modelParms, SchemaSource source);
}
