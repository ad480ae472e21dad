/*
 * Describes a stored-procedure message by one schema name and one root. The root is looked up
 * once, in the constructor, through the static schema provider.
 */
package com.talnoro.ghTester.resources.gui.sql.storedprocedure;

import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.StaticSchemaProvider;

public class StoredProcedureMessageType implements MessageType{
	private final String m_schemaName;
	private Root m_root;

	public StoredProcedureMessageType(String schemaName, String root) {
		super();
		m_schemaName = schemaName;
		
		Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(m_schemaName);
		// If the schema is not found or root is null, m_root stays null and getDefaultRoot returns
		// null.
		if (schema != null && root != null) {
			m_root = (Root) (Object) schema.getRoots().getChild(root);
		}
	}

	@Override
	public Root getDefaultRoot(String schemaName) {
		return m_root;
	}

	@Override
	public String getID() {
		return "stored.procedure.messagetype";
	}

	public String getDisplayName() {
		return null;
	}

	@Override
	public String getSchema(String schemaName) {
		return m_schemaName;
	}

	@Override
	public SchemaType[] getSchemaTypes() {
		return null;
	}
}
