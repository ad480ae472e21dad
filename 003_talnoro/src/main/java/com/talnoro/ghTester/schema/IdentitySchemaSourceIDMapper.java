package com.talnoro.ghTester.schema;

/**
 * Implementation of {@link SchemaSourceIDMapper} which uses the schema source ID
 * as the application model ID (and vice versa).
 *
 */
enum IdentitySchemaSourceIDMapper implements SchemaSourceIDMapper {

	INSTANCE;

	@Override
	public String getSchemaSourceID(String applicationItemID) {
		return (applicationItemID);
	}
	
	@Override
	public String getItemID(String schemaSourceID) {
		return (schemaSourceID);
	}

	@Override
	public boolean isSchemaSourceID(String schemaSourceID) {
		// Every ID counts as a schema source ID, because the mapping is identity in both
		// directions.
		return (true);
	}

}
