/*
 * Supplies schema types and formatter IDs for the schema wizard from a filter. The types are the
 * non-formatter schema types that the schema provider offers under that filter.
 */
package com.talnoro.ghTester.schema.wizard.providers;

import com.talnoro.ghTester.schema.wizard.SchemaFilterParameter;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AllSchemaTypesProvider implements SchemaTypesProvider {

	private final SchemaFilterParameter filter;
	private final SchemaProvider schemaProvider;
	
	public AllSchemaTypesProvider(SchemaProvider schemaProvider, SchemaFilterParameter  filter) {
		this.filter = filter;
		this.schemaProvider = schemaProvider;
	}

	@Override
	public Collection<SchemaType> getSchemaTypes() {
		return SchemaFilterParameter.getAllNonFormatterSchemaTypes(schemaProvider, filter);
	}

	@Override
	public Collection<String> getFormatterIds() {
		// Formatter IDs are returned only when the filter names some and names no schema types;
		// for example, a filter with type A and formatter F yields an empty list.
		boolean hasRequestedSchemaTypes = !filter.getSchemaTypes().isEmpty();
		
		List<String> requestedFormatterIds = new ArrayList<>();
		if (!filter.getFormatterIds().isEmpty() && !hasRequestedSchemaTypes) {
			requestedFormatterIds.addAll(filter.getFormatterIds());
		}
		return requestedFormatterIds;
	}

}
