package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.RootSelector;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.StaticSchemaProvider;

/**
 * The common part of the message types that a message editor offers: the schema a message
 * keeps, its schema types and its default root, all read from the program's schema provider.
 */
public abstract class AbstractMessageType implements MessageType {

	private final RootSelector m_rootSelector;

	protected AbstractMessageType() {
		this(null);
	}

	protected AbstractMessageType(RootSelector rootSelector) {
		m_rootSelector = rootSelector;
	}

	/**
	 * The schema type of the source that {@link #getSchema(String)} gives when no schema is
	 * chosen yet.
	 */
	public SchemaType[] getSchemaTypes() {
		final SchemaType type = X_typeOf(getSchema(null));
		return type == null ? null : new SchemaType[] { type };
	}

	/**
	 * The root that the root selector picks from the named schema, or null without a selector or
	 * schema.
	 */
	public Root getDefaultRoot(String schemaName) {
		if (m_rootSelector == null || schemaName == null) {
			return null;
		}
		final Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(schemaName);
		return schema == null ? null : m_rootSelector.getRoot(schema);
	}

	/**
	 * @param defaultSchema a schema source ID, or the text of a schema type
	 * @return the current schema when its source has the same schema type as the default one,
	 *         else the default
	 */
	protected String getCompatibleSchemaSourceId(String currentSchemaName, String defaultSchema) {
		if (currentSchemaName == null || currentSchemaName.equals(defaultSchema)) {
			return defaultSchema;
		}
		final SchemaType current = X_typeOf(currentSchemaName);
		SchemaType wanted = X_typeOf(defaultSchema);
		if (wanted == null && defaultSchema != null) {
			wanted = new SchemaType(defaultSchema);
		}
		return current != null && current.equals(wanted) ? currentSchemaName : defaultSchema;
	}

	private static SchemaType X_typeOf(String sourceOrSchema) {
		if (sourceOrSchema == null) {
			return null;
		}
		final SchemaProvider provider = StaticSchemaProvider.getSchemaProvider();
		SchemaSource source = provider.getSource(sourceOrSchema);
		if (source == null) {
			source = provider.getSourceForSchemaName(sourceOrSchema);
		}
		return source == null ? null : source.getType();
	}
}
