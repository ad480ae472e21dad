/*
 * Describes the SAP message type with a fixed display name and ID; a default root is found by
 * loading the schema named by the root name from the provider and letting the root selector pick
 * its root.
 */
package com.talnoro.a3.sap.gui;

import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.RootSelector;
import com.talnoro.schema.Root;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaType;

abstract class SapMessageType implements MessageType {
	private final SchemaProvider schemaProvider;
	private final RootSelector rootSelector;

	SapMessageType(SchemaProvider schemaProvider, RootSelector rootSelector) {
		this.schemaProvider = schemaProvider;
		this.rootSelector = rootSelector;
	}
	@Override
	public String getDisplayName() {
		return "SAP";
	}

	@Override
	public String getID() {
		return "sap.message.type";
	}

	@Override
	public SchemaType[] getSchemaTypes() {
		return null;
	}

	@Override
	public Root getDefaultRoot(String rootName) {
		return rootSelector.getRoot(schemaProvider.getSchema(rootName));
	}
}
