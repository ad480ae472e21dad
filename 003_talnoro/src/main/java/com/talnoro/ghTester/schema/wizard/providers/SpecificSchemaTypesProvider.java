/*
 * Returns exactly the schema types and formatter IDs it was built with, as the same collections
 * passed in.
 */
package com.talnoro.ghTester.schema.wizard.providers;

import com.talnoro.schema.SchemaType;

import java.util.Collection;
import java.util.Collections;

public class SpecificSchemaTypesProvider implements SchemaTypesProvider {

	private final Collection<SchemaType> schemaTypes;
	private final Collection<String> formatterIds;

	public SpecificSchemaTypesProvider(Collection<SchemaType> schemaTypes, Collection<String> formatterIds) {
		// Null arguments are replaced with empty lists, so neither getter returns null.
		if (schemaTypes == null) {
			schemaTypes = Collections.emptyList();
		}
		this.schemaTypes = schemaTypes;

		if (formatterIds == null) {
			formatterIds = Collections.emptyList();
		}
		this.formatterIds = formatterIds;
	}

	@Override
	public Collection<SchemaType> getSchemaTypes() {
		return schemaTypes;
	}

	@Override
	public Collection<String> getFormatterIds() {
		return formatterIds;
	}

}
