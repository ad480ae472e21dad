/*
 * Maps between application item IDs and IDoc schema source IDs by delegating each direction, and
 * the ID test, to IDocSchemaNameUtils; SAPPlugin registers it for the IDoc schema type.
 */
package com.talnoro.a3.sap;

import com.talnoro.ghTester.schema.SchemaSourceIDMapper;

public class IDocSchemaSourceIdGenerator implements SchemaSourceIDMapper {

	@Override
	public String getItemID(String schemaSourceID) {
		return IDocSchemaNameUtils.getResourceId(schemaSourceID);
	}

	@Override
	public String getSchemaSourceID(String applicationItemID) {
		return IDocSchemaNameUtils.createSchemaSourceId(applicationItemID);
	}

	@Override
	public boolean isSchemaSourceID(String schemaSourceID) {
		return IDocSchemaNameUtils.isIDocSchemaSource(schemaSourceID);
	}

}
