/*
 * Registers, once for the class, a plug-in contributing the node formatter FORMATTER for string
 * fields and the field expander EXPANDER. A factory builds PairsExpander, which splits
 * "name=value;..." text into child fields and joins them back. Tests drive expansion and collapse
 * through FieldExpanderUtils, property creation through FieldExpanderManager, expansion of whole
 * trees, compiling a body back into text, and formatter choice by content recognition. The
 * registry is shut down only after all tests, so every test sees the registration and any
 * extension a test adds.
 */
package com.talnoro.a3.a3utils.fieldexpander;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeProcessor;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.contentrecognition.api.IContentRecognition;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpanderFactory;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderPlugin;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterUtils;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.a3.plugins.A3PluginExtensionItem;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A node formatter and its field expander contributed by an A3 plug-in, applied to a text field
 * as the message editor applies them (MessageFromProjectPathStrategy, PreviewAction).
 */
class FieldExpanderUtilsTest {

	/**
	 * The plug-in's getInstance returns the formatter for this id and the expander for any other
	 * id it is asked about.
	 */
	private static final String FORMATTER = "test.pairs.formatter";
	private static final String EXPANDER = "test.pairs.expander";

	/** Expands "name=value;name=value" into a child a pair. */
	static final class PairsExpander extends AbstractFieldExpander {
		PairsExpander(final FieldExpanderProperties properties) {
			super(properties);
		}

		/**
		 * Each ';'-separated part becomes one string child, in order. For "id=7;name=%%who%%" that
		 * gives children id with 7 and name with %%who%%.
		 */
		@Override
		protected void doExpandField(final MessageFieldNode node, final ExpandSettings settings) {
			for (final String pair : node.getExpression().split(";")) {
				// The limit -1 keeps trailing empty strings, so "a=" gives two parts with an empty
				// value. A part with no '=' or with two gives a length other than 2 and is
				// rejected. For example, "oops" gives one part, and the exception text names it.
				final String[] parts = pair.split("=", -1);
				if (parts.length != 2) {
					throw new IllegalArgumentException("Not a name=value pair: " + pair);
				}
				node.addChild(MessageFieldNodes.create(parts[0], parts[1], NativeTypes.STRING.getInstance()));
			}
		}

		/**
		 * Joins the children as name=value, with ';' only between entries. settings.isGetValue()
		 * decides what each child's getExpression returns. Children id=8 and name=%%who%% give
		 * "id=8;name=%%who%%".
		 */
		@Override
		protected Result collapse(final MessageFieldNode node, final CollapseSettings settings) {
			final StringBuilder text = new StringBuilder();
			for (final MessageFieldNode child : node.getChildren()) {
				text.append(text.length() == 0 ? "" : ";").append(child.getName()).append('=').append(child.getExpression(settings.isGetValue()));
			}
			return success(text.toString());
		}
	}

	@BeforeAll
	static void registerPlugin() {
		// Registered once before all tests and shared by them. The plug-in declares two
		// extensions: the formatter and the expander.
		ServiceRegistry.registerExtensions(new A3PluginExtensionItem() {
			@Override
			public String getName() {
				return "pairs";
			}

			@Override
			public A3Plugin getPluginInstance() {
				return new A3Plugin() {
					@Override
					public String getDescription() {
						return "name=value pairs";
					}

					@Override
					public Iterable<A3Extension> getExtensions() {
						return Arrays.asList(new A3Extension(NodeFormatterFeature.EXTENSION_POINT_ID, FORMATTER),
								new A3Extension(FieldExpanderPlugin.EXTENSION_POINT_ID, EXPANDER));
					}

					@Override
					public Object getInstance(final String extensionID) {
						if (FORMATTER.equals(extensionID)) {
							// The formatter handles string fields and names EXPANDER as its
							// expander, which is how getFieldExpanderID later finds EXPANDER from
							// FORMATTER.
							return new NodeFormatterFeature(FORMATTER, null, NativeTypes.STRING.getInstance(), new Type[0]).fieldExpanderId(EXPANDER).build();
						}
						return new FieldExpanderPlugin(EXPANDER, new AbstractFieldExpanderFactory() {
							@Override
							public IFieldExpander createFieldExpanderInstance(final FieldExpanderProperties properties) {
								return new PairsExpander(properties);
							}
						}, null);
					}
				};
			}
		});
	}

	@AfterAll
	static void unregister() {
		// Also removes the recogniser that one test registers, since nothing unregisters it
		// sooner.
		ServiceRegistry.shutdown();
	}

	@Test
	void formatterExpandsAFieldAndCollapsesItBack() throws Exception {
		final MessageFieldNode node = MessageFieldNodes.create("text", NativeTypes.STRING.getInstance());
		// The tag reference in the second pair must survive expansion as plain child text.
		node.setExpression("id=7;name=%%who%%", NativeTypes.STRING.getInstance());
		assertTrue(NodeFormatterUtils.canSetNodeFormatter(node));

		// The expander id is reached through the formatter, as the editor does, rather than by
		// using EXPANDER directly.
		final String expanderId = NodeFormatterManager.getInstance().getFieldExpanderID(FORMATTER);
		final FieldExpanderProperties props = FieldExpanderManager.getInstance().createProperties(null, expanderId);
		// A null return means success; on failure the same method returns a reason, as a later
		// test shows.
		assertNull(FieldExpanderUtils.expandField(expanderId, props, node, new ExpandSettings(true), true));
		node.setNodeFormatter(FORMATTER);

		assertTrue(FieldExpanderUtils.isNodeAnExpandedField(node));
		// Two pairs give two children, and the second keeps the tag reference unchanged.
		assertEquals(2, node.getChildCount());
		assertEquals("%%who%%", MessageFieldNodes.getChildByName(node, new String[] { "name" }).getExpression());
		assertTrue(FieldExpanderUtils.isParentExpanded(node.getChild(0)));
		assertEquals(NativeTypes.STRING.getType(), MessageFieldNodes.getCollapsedType(node).getType());

		// The first child is edited to "8". The collapsed text below shows that the join reads
		// each child's current expression.
		node.getChild(0).setExpression("8", NativeTypes.STRING.getInstance());
		FieldExpanderUtils.collapseField(node, new DefaultCollapseSettings(false, true, true, false));
		assertEquals("id=8;name=%%who%%", node.getExpression());
		// After the collapse the children are gone and the node no longer reports itself expanded,
		// with the joined text as its expression.
		assertEquals(0, node.getChildCount());
		assertFalse(node.isExpanded());
	}

	@Test
	void aPreviewStartsFromTheFieldsOwnPropertiesForThatExpander() {
		final MessageFieldNode node = MessageFieldNodes.create("text", NativeTypes.STRING.getInstance());
		// The node's own properties for EXPANDER have root "pairs".
		final FieldExpanderProperties own = FieldExpanderManager.getInstance().createProperties(null, EXPANDER);
		own.setRoot("pairs");
		node.setFieldExpanderProperties(own);

		// Asked with the node for the same expander id, createProperties starts from the node's
		// properties. Changing the result's root leaves own unchanged, so it is a separate object.
		// For another expander id the node's properties are not used and the root is null.
		final FieldExpanderProperties copy = FieldExpanderManager.getInstance().createProperties(null, EXPANDER, node);
		assertEquals("pairs", copy.getRoot());
		copy.setRoot("other");
		assertEquals("pairs", own.getRoot());
		assertNull(FieldExpanderManager.getInstance().createProperties(null, "another.expander", node).getRoot());
	}

	@Test
	void pastedContentIsRecognisedAndExpandedWhereItIs() {
		// as the message creation wizard does with the text the user pastes
		final MessageFieldNode root = MessageFieldNodes.create("message", NativeTypes.MESSAGE.getInstance());
		// The payload text is in the pairs format, while the note is plain text without '='.
		root.addChild(MessageFieldNodes.create("payload", "id=7;name=n", NativeTypes.STRING.getInstance()));
		root.addChild(MessageFieldNodes.create("note", "plain text", NativeTypes.STRING.getInstance()));

		// Walks the root's children: payload gets FORMATTER and is expanded in place, while note
		// keeps no formatter and no children.
		FieldExpanderUtils.expandAll(root);

		assertEquals(FORMATTER, root.getChild(0).getNodeFormatter());
		assertEquals("n", MessageFieldNodes.getNodeAtPath(root, new String[] { "payload", "name" }).getExpression());
		assertNull(root.getChild(1).getNodeFormatter());
		assertEquals(0, root.getChild(1).getChildCount());
	}

	@Test
	void contentNotInTheFormatGivesTheReasonAndLeavesTheField() {
		final MessageFieldNode node = MessageFieldNodes.create("text", "id=7;oops", NativeTypes.STRING.getInstance());
		// Passes null properties and an id that does exist, with content whose second part is not
		// a pair.
		final String error = FieldExpanderUtils.expandField(EXPANDER, null, node, new ExpandSettings(true), false);

		assertNotNull(error);
		assertTrue(error.contains("oops"), error);
		// PairsExpander adds the child for "id=7" before it throws on "oops". No child remaining
		// shows that the failed expansion is undone, not merely stopped.
		assertEquals(0, node.getChildCount());
		assertFalse(node.isExpanded());
		assertEquals("id=7;oops", node.getExpression());
		// An unknown expander id also gives a non-null reason instead of throwing.
		assertNotNull(FieldExpanderUtils.expandField("no.such.expander", null, node, new ExpandSettings(true), false));
	}

	@Test
	void bodyToSendIsCompiledBackIntoItsContentKeepingItsOtherNodes() throws Exception {
		// as the publish step does after the field actions ran on its copy of the body
		final MessageFieldNode body = MessageFieldNodes.create("body", NativeTypes.MESSAGE.getInstance());
		// The body has one pairs field and one plain field. After expandAll the payload's first
		// child is edited to "8".
		final MessageFieldNode payload = MessageFieldNodes.create("payload", "id=7;name=n", NativeTypes.STRING.getInstance());
		final MessageFieldNode note = MessageFieldNodes.create("note", "kept", NativeTypes.STRING.getInstance());
		body.addChild(payload);
		body.addChild(note);
		FieldExpanderUtils.expandAll(body);
		payload.getChild(0).setValue("8", NativeTypes.STRING.getInstance());

		final MessageFieldNode compiled = MessageFieldNodeProcessor.compileTransform(body, true, null);

		// compileTransform returns the same body instance and leaves the plain note node in place.
		// It collapses only the expanded payload, joining the edited child into "id=8;name=n".
		assertSame(body, compiled);
		assertSame(note, compiled.getChild(1));
		assertEquals(0, payload.getChildCount());
		assertEquals("id=8;name=n", payload.getExpression());
	}

	@Test
	void formatterWhoseRecogniserRejectedTheContentIsNotTriedAgain() {
		// as the recording studio does when no recogniser of the type is sure of the content
		final IContentRecognition recogniser = node -> node.getExpression().contains("=") ? 1 : 0;
		// Registers a recogniser under FORMATTER that scores 1 for content containing '=' and 0
		// otherwise, in addition to the class-wide plug-in.
		ServiceRegistry.registerExtensions(new A3PluginExtensionItem() {
			@Override
			public String getName() {
				return "pairs recogniser";
			}

			@Override
			public A3Plugin getPluginInstance() {
				return new A3Plugin() {
					@Override
					public String getDescription() {
						return "recognises name=value pairs";
					}

					@Override
					public Iterable<A3Extension> getExtensions() {
						return Arrays.asList(new A3Extension(IContentRecognition.class, FORMATTER));
					}

					@Override
					public Object getInstance(final String extensionID) {
						return recogniser;
					}
				};
			}
		});
		final MessageFieldNode node = MessageFieldNodes.create("text", "id=7", NativeTypes.STRING.getInstance());
		final NodeFormatterManager manager = NodeFormatterManager.getInstance();

		// The map pairs a recogniser with an earlier result. With no map, or with 1 for this
		// recogniser, FORMATTER is chosen for "id=7". With 0 for it, no formatter id is returned.
		assertEquals(FORMATTER, manager.getNodeFormatterIDForContent(node, null));
		assertEquals(FORMATTER, manager.getNodeFormatterIDForContent(node, Collections.singletonMap(recogniser, 1)));
		assertNull(manager.getNodeFormatterIDForContent(node, Collections.singletonMap(recogniser, 0)));
	}
}
