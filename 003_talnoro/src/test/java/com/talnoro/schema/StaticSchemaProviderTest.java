/*
 * Checks that the shared schema provider picks up a schema type contributed by an A3 plug-in once
 * ServiceRegistry starts that plug-in. JavaSchemaTypeA3Plugin declares three extensions by point
 * id and extension id, and getInstance builds each one on request by that id. startPlugin
 * registers the plug-in through an A3PluginExtensionItem. The node formatter links the Java schema
 * type to byte-array content and names the field expander, and that link is how the provider maps
 * compile types back to the schema type. The registry is shut down after each test, so every test
 * registers the plug-in anew.
 */
package com.talnoro.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderPlugin;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.a3.javaobject.JavaObjectPlugin;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.a3.plugins.A3PluginExtensionItem;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** What an A3 plug-in contributes reaches the shared schema provider as the registry starts the plug-in. */
class StaticSchemaProviderTest {

	/** Contributes the Java object schema type, as the SAP plug-in contributes its own. */
	public static class JavaSchemaTypeA3Plugin extends A3Plugin {
		@Override
		public String getDescription() {
			return "Java objects";
		}

		@Override
		public Iterable<A3Extension> getExtensions() {
			// Each extension id here must match a case in getInstance; any other id gives null.
			return List.of(new A3Extension(SchemaTypePlugin.EXTENSION_POINT_ID, "java.schema.plugin"),
					new A3Extension(NodeFormatterFeature.EXTENSION_POINT_ID, "java.node.formatter"),
					new A3Extension(FieldExpanderPlugin.EXTENSION_POINT_ID, "java.field.expander"));
		}

		@Override
		public Object getInstance(final String extensionID) {
			switch (extensionID) {
			case "java.schema.plugin":
				return new JavaObjectPlugin();
			case "java.node.formatter":
				// The formatter handles byte-array content with no further types and names the
				// expander by its extension id, which links the two extensions.
				return new NodeFormatterFeature("java.node.formatter", JavaObjectPlugin.JAVA_SCHEMA_TYPE_DESCRIPTOR,
						NativeTypes.BYTE_ARRAY.getInstance(), new Type[0]).fieldExpanderId("java.field.expander").build();
			case "java.field.expander":
				// The expander is keyed by the same id that the formatter names, for the Java
				// schema type.
				return new FieldExpanderPlugin("java.field.expander", null, JavaObjectPlugin.JAVA_SCHEMA_TYPE);
			default:
				return null;
			}
		}
	}

	private static void startPlugin() {
		ServiceRegistry.registerExtensions(new A3PluginExtensionItem() {
			@Override
			public String getName() {
				return "java";
			}

			@Override
			public A3Plugin getPluginInstance() {
				return new JavaSchemaTypeA3Plugin();
			}
		});
	}

	@AfterEach
	void shutdown() {
		ServiceRegistry.shutdown();
	}

	@Test
	void pluginStartedAfterTheProviderRegistersItsSchemaType() {
		// Before the plug-in starts, the provider still returns a descriptor for the type, but it
		// carries only the type's display name.
		assertEquals(JavaObjectPlugin.JAVA_SCHEMA_TYPE.getDisplayName(),
				StaticSchemaProvider.getSchemaProvider().getSchemaTypeDescriptor(JavaObjectPlugin.JAVA_SCHEMA_TYPE).getName());
		startPlugin();
		// After the start, the provider returns the plug-in's own descriptor.
		assertEquals(JavaObjectPlugin.JAVA_SCHEMA_TYPE_DESCRIPTOR, StaticSchemaProvider.getSchemaProvider().getSchemaTypeDescriptor(JavaObjectPlugin.JAVA_SCHEMA_TYPE));
	}

	@Test
	void schemaTypeOfContentFoundThroughItsNodeFormatter() {
		startPlugin();
		final SchemaProvider provider = StaticSchemaProvider.getSchemaProvider();
		final Type[] bytes = { NativeTypes.BYTE_ARRAY.getInstance() };
		// Byte-array content maps to the Java schema type alone, and to the formatter registered
		// for it. String content has no formatter for that type, so the result is null.
		assertEquals(Set.of(JavaObjectPlugin.JAVA_SCHEMA_TYPE), provider.getSchemaTypesByCompileTypes(bytes));
		assertEquals("java.node.formatter", provider.getFormatterIdBySchemaTypeAndCompileTypes(JavaObjectPlugin.JAVA_SCHEMA_TYPE, bytes));
		assertNull(provider.getFormatterIdBySchemaTypeAndCompileTypes(JavaObjectPlugin.JAVA_SCHEMA_TYPE, new Type[] { NativeTypes.STRING.getInstance() }));
	}
}
