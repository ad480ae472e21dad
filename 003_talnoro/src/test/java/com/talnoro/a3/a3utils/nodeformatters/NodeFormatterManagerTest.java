/*
 * FormatsA3Plugin contributes two node formatters and one field expander. The test registers it
 * through the ServiceRegistry, and the registry is shut down after each test. It checks how
 * NodeFormatterManager tells formats apart: message format by descriptor category, message schema
 * type through the formatter's field expander, node processor id, whether a root compiles to a
 * string type, and grouping of descriptors by name.
 */
package com.talnoro.a3.a3utils.nodeformatters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderPlugin;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.a3.plugins.A3PluginExtensionItem;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.schema.Root;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.schema.SchemaTypeDescriptor.SchemaCategory;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The formatters a plug-in contributes, as the schema library and the script executor sort them. */
class NodeFormatterManagerTest {

	/**
	 * The schema type given to "orders.expander". The orders formatter reports it as its message
	 * format because it names that expander.
	 */
	private static final SchemaType ORDERS = new SchemaType("orders");

	/** Contributes a message format and an encoding, each with its field expander. */
	public static class FormatsA3Plugin extends A3Plugin {
		@Override
		public String getDescription() {
			return "formats";
		}

		@Override
		public Iterable<A3Extension> getExtensions() {
			// getInstance below answers each of these three ids.
			return List.of(new A3Extension(NodeFormatterFeature.EXTENSION_POINT_ID, "orders.formatter"),
					new A3Extension(NodeFormatterFeature.EXTENSION_POINT_ID, "base64.formatter"),
					new A3Extension(FieldExpanderPlugin.EXTENSION_POINT_ID, "orders.expander"));
		}

		@Override
		public Object getInstance(final String extensionID) {
			switch (extensionID) {
			case "orders.formatter":
				// Category Messaging, type STRING, and ids for its expander and node processor.
				return new NodeFormatterFeature(extensionID, new SchemaTypeDescriptor("text", "Orders", null, null, SchemaCategory.Messaging),
						NativeTypes.STRING.getInstance(), new Type[0]).fieldExpanderId("orders.expander").nodeProcessorId("orders.processor").build();
			case "base64.formatter":
				// No category, type BYTE_ARRAY, and no expander or processor.
				return new NodeFormatterFeature(extensionID, new SchemaTypeDescriptor("text", "Base64", null, null, null),
						NativeTypes.BYTE_ARRAY.getInstance(), new Type[0]).build();
			case "orders.expander":
				return new FieldExpanderPlugin(extensionID, null, ORDERS);
			default:
				// Ids the plug-in does not declare yield null.
				return null;
			}
		}
	}

	@AfterEach
	void shutdown() {
		// Runs after each test so the registration cannot leak into other tests.
		ServiceRegistry.shutdown();
	}

	@Test
	void formatsAreToldApartByCategoryCompileTypeAndGroup() {
		ServiceRegistry.registerExtensions(new A3PluginExtensionItem() {
			@Override
			public String getName() {
				return "formats";
			}

			@Override
			public A3Plugin getPluginInstance() {
				return new FormatsA3Plugin();
			}
		});
		final NodeFormatterManager manager = NodeFormatterManager.getInstance();
		final NodeFormatterFeature orders = manager.getNodeFormatterFeature("orders.formatter");
		final NodeFormatterFeature base64 = manager.getNodeFormatterFeature("base64.formatter");

		assertTrue(manager.isMessageFormat("orders.formatter"));
		// A null category makes base64 no message format, and an unknown id also gives false
		// rather than an error.
		assertFalse(manager.isMessageFormat("base64.formatter"), "an uncategorised format is no message format");
		assertFalse(manager.isMessageFormat("unknown"));
		assertEquals(ORDERS, orders.getMessageFormat(), "the schema type of its field expander");
		// base64 names no expander, so it has no schema type to report.
		assertNull(base64.getMessageFormat());
		assertEquals("orders.processor", manager.getNodeProcessor("orders.formatter"));

		final Root root = new Root();
		// Only the orders formatter is compilable to a root wanting STRING. base64's type is
		// BYTE_ARRAY.
		assertTrue(manager.isRootCompilableTo("orders.formatter", null, root, Collections.singleton(NativeTypes.STRING.getInstance())));
		assertFalse(manager.isRootCompilableTo("base64.formatter", null, root, Collections.singleton(NativeTypes.STRING.getInstance())));

		// Groups are keyed by the descriptor's first field. Both formatters use "text", so both
		// give the same descriptor instance. A descriptor with first field "Plain", which no
		// formatter uses, has no group.
		final SchemaTypeDescriptor group = manager.getGroupDesciptor(orders.getDescriptor());
		assertEquals("text", group.getName());
		assertSame(group, manager.getGroupDesciptor(base64.getDescriptor()), "one descriptor stands for the whole group");
		assertNull(manager.getGroupDesciptor(new SchemaTypeDescriptor("Plain", null, null, null)));
	}
}
