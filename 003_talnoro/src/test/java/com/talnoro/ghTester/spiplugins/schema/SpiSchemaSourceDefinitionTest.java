/*
 * Checks that a definition built over a user-contributable schema, with editor, wizard and
 * importer ids all set, gives an SpiSchemaSourceEditor as its resource viewer.
 */
package com.talnoro.ghTester.spiplugins.schema;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.talnoro.schema.SchemaType;

import java.util.List;

import org.junit.jupiter.api.Test;

/** A schema that users contribute through a schema SPI, opened in the resource viewer. */
class SpiSchemaSourceDefinitionTest {

	@Test
	void itOpensInTheEditorWithTheSchemasEditCreateAndImport() {
		// Each member answers a fixed string built from x.
		final SpiSchemaProvider.IUserContributableSchema schema = new SpiSchemaProvider.IUserContributableSchema() {
			public String type() { return "x"; }
			public String provider() { return "x"; }
			public String editorId() { return "x.editor"; }
			public String wizardId() { return "x.wizard"; }
			public String importerId() { return "x.importer"; }
		};
		// The factory's schema type and its name list both use x, the same name as the schema's
		// type.
		final SpiSchemaSourceDefinition definition = new SpiSchemaSourceDefinition(schema, "schema_spi:x",
				new SpiSchemaSourceFactory(new SchemaType("x", null), List.of("x"), null, null));

		assertInstanceOf(SpiSchemaSourceEditor.class, definition.getResourceViewer());
	}
}
