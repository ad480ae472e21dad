/*
 * Shared path constants and the single factory method: createNode returns a source's node chain,
 * root first, split on the "/" delimiter, with Internal and Unconfigured as top-level group
 * prefixes.
 */
package com.talnoro.ghTester.gui.wizards.schema.selection.project;

import com.talnoro.schema.SchemaSource;

interface SchemaNodeFactory {
	static final String SCHEMA_PATH_DELIMETER = "/";
	static final char SCHEMA_PATH_DELIMETER_CHAR = '/';
	static final String INTERNAL_SCHEMA_PATH = "Internal" + SCHEMA_PATH_DELIMETER;
	static final String UNCONFIGURED_SCHEMA_PATH = "Unconfigured" + SCHEMA_PATH_DELIMETER;
	public SchemaNode[] createNode(ModelParams modelParams, SchemaSource src);
}
