package com.talnoro.a3.a3utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.ghTester.project.resourcehandler.ResourceHandlerMessageSchema;

/**
 * Finds message formatters by ID: those the A3 plug-ins contribute at
 * {@link MessageFormatter#EXTENSION_POINT_ID}, and those registered here by the program.
 */
public final class MessageFormatterManager {

	private static final List<MessageFormatter> s_registered = new CopyOnWriteArrayList<>();
	private static final Map<String, MessageSchema> s_schemas = new ConcurrentHashMap<>();

	private MessageFormatterManager() {
	}

	/** Adds a formatter that no plug-in contributes; a later one with the same ID replaces it. */
	public static void registerMessageFormatter(final MessageFormatter formatter) {
		s_registered.removeIf(registered -> Objects.equals(registered.getID(), formatter.getID()));
		s_registered.add(formatter);
	}

	/** Makes the schema the message schema of its formatter, in place of any before. */
	public static void registerMessageSchema(final MessageSchema schema) {
		s_schemas.put(schema.getMessageFormatterID(), schema);
	}

	/**
	 * @return the message schema of the formatter; for an ID with none registered (no formatter,
	 *         or one of no schema), a schema with no types and no source
	 */
	public static MessageSchema getMessageSchema(final String formatterID) {
		final MessageSchema schema = formatterID == null ? null : s_schemas.get(formatterID);
		return schema == null ? new ResourceHandlerMessageSchema(formatterID) : schema;
	}

	/**
	 * @param schemaName the ID of a schema source
	 * @return the mediator of the payload of messages built from the schema, when it is the own
	 *         schema of a registered message formatter; else null
	 */
	public static MessagePayloadMediator getMessagePayloadMediator(final String schemaName) {
		if (schemaName != null) {
			for (final MessageSchema schema : s_schemas.values()) {
				if (schemaName.equals(schema.getSchemaSourceID())) {
					return new FirstChildPayloadMediator();
				}
			}
		}
		return null;
	}

	/** @return the formatter with the ID, or null */
	public static MessageFormatter getFormatter(final String id) {
		for (final MessageFormatter formatter : all()) {
			if (Objects.equals(formatter.getID(), id)) {
				return formatter;
			}
		}
		return null;
	}

	/** @return the formatters that compile messages to the type */
	public static Iterator<MessageFormatter> getFormatters(final String compiledType) {
		final List<MessageFormatter> formatters = new ArrayList<>();
		for (final MessageFormatter formatter : all()) {
			if (Objects.equals(formatter.getCompiledType(), compiledType)) {
				formatters.add(formatter);
			}
		}
		return formatters.iterator();
	}

	/** @return the short name that lists show for the formatter: its description, or its ID when it is unknown */
	public static String getFormatterStyledShortName(final String id) {
		final MessageFormatter formatter = getFormatter(id);
		return formatter == null || formatter.getDescription() == null ? id : formatter.getDescription();
	}

	/** @return the node holding the message's content: the first node, level by level, with a node formatter; else the node */
	public static MessageFieldNode getPayload(final MessageFieldNode body) {
		final MessageFieldNode payload = MessageFieldNodes.doBreadthFirstSearch(body, node -> node.getNodeFormatter() != null);
		return payload == null ? body : payload;
	}

	/** @return the node holding the content of the envelope's body */
	public static MessageFieldNode getPayload(final Envelope<? extends MessageFieldNode> envelope) {
		return getPayload(envelope.getBody());
	}

	private static List<MessageFormatter> all() {
		final List<MessageFormatter> formatters = new ArrayList<>(s_registered);
		for (final ServiceReference<MessageFormatter> reference : ServiceRegistry.getServiceReferences(MessageFormatter.EXTENSION_POINT_ID)) {
			final MessageFormatter formatter = reference.getService();
			if (formatter != null) {
				formatters.add(formatter);
			}
		}
		return formatters;
	}
}
