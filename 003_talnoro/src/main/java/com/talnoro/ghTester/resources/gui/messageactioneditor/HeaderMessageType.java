/*
 * Message type for header editing whose schema and schema types come from an optional
 * MessageSchema.
 */
package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3GUI.editor.messageeditor.AbstractMessageType;
import com.talnoro.a3.a3utils.MessageSchema;
import com.talnoro.schema.SchemaType;

public class HeaderMessageType extends AbstractMessageType {
	private final MessageSchema m_schema;

	public HeaderMessageType(MessageSchema schema) {
		m_schema = schema;
	}

	@Override
	public String getID() {
		return "header.messagetype";
	}

	public String getDisplayName() {
		return null;
	}

	@Override
	public String getSchema( String currentSchemaName ) {
		// Without a schema the caller's current schema name is kept.
		if( m_schema == null ) return currentSchemaName;
		String defaultSchema = m_schema.getSchemaSourceID();
		if( defaultSchema != null )
			return getCompatibleSchemaSourceId( currentSchemaName, defaultSchema );

		// A schema with no source ID gives null rather than the current name.
		return null;
	}

	@Override
	public SchemaType[] getSchemaTypes() {
		if( m_schema == null ) return null;
		return m_schema.getSupportedSchemaTypes();
	}
}
