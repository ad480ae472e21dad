package com.talnoro.schema.roots;

import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.StaticSchemaProvider;

/** Helpers that show schema roots. */
public final class SchemaRootUtils {

	private SchemaRootUtils() {
	}

	/** @return the root's title in the named schema; the ID itself when the root is not found */
	public static String getRootRenderingString(final String schemaName, final String rootID) {
		if (rootID == null) {
			return null;
		}
		final Schema schema = schemaName == null ? null : StaticSchemaProvider.getSchemaProvider().getSchema(schemaName);
		final Root root = schema == null ? null : schema.getRoots().getChild(rootID);
		return root == null || root.getTitle() == null ? rootID : root.getTitle();
	}
}
