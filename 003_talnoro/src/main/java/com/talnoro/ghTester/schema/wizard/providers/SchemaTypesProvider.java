/*
 * Contract for supplying the schema types and formatter IDs the schema wizard works from.
 */
package com.talnoro.ghTester.schema.wizard.providers;

import com.talnoro.schema.SchemaType;

import java.util.Collection;

public interface SchemaTypesProvider {
	Collection<SchemaType> getSchemaTypes();
	Collection<String> getFormatterIds();

}
