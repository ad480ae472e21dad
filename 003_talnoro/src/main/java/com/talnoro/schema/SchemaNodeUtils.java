package com.talnoro.schema;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.type.Type;

/** Helpers that read the schema of message nodes. */
public final class SchemaNodeUtils {

	private SchemaNodeUtils() {
	}

	/** @return the node's meta type as its schema source shows it; the meta type itself otherwise */
	public static String convertMetaType(final MessageFieldNode node) {
		final String metaType = node.getMetaType();
		if (metaType == null || node.getSchemaName() == null) {
			return metaType;
		}
		final SchemaSource source = CachingSchemaSource
				.getSchemaSource(StaticSchemaProvider.getSchemaProvider().getSourceForSchemaName(node.getSchemaName()));
		return source instanceof AbstractSchemaSource ? ((AbstractSchemaSource) source).convertMetaType(metaType) : metaType;
	}

	/**
	 * @param schema the schema of the field, or null
	 * @return the native type of a field's type ID: its scalar's core type when the schema has the
	 *         scalar, else the type that the ID itself names
	 */
	public static Type convertSchemaTypeToPrimitiveHacked(final Schema schema, final String id) {
		final Scalar scalar = schema == null || id == null ? null : schema.getScalars().getChild(id);
		return AssocDef.convertSchemaTypeToPrimitive(scalar != null ? scalar.getCoreID() : id);
	}
}
