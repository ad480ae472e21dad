package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.TransformationEntry;
import com.talnoro.config.Config;
import com.talnoro.utils.throwable.GHException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.talnoro.lang.Provider;

/**
 * A kind of transport: it names and describes the kind, says which features it supports and
 * creates transports from their saved configuration. A3 plug-ins contribute templates at
 * {@link #EXTENSION_POINT_ID}.
 */
public interface TransportTemplate {

	Class<TransportTemplate> EXTENSION_POINT_ID = TransportTemplate.class;

	/** What a transport of the kind can do. */
	enum Feature {
		PRODUCER, CONSUMER, REQUEST_REPLY, RETURN, DURABLE, SESSION_BASED, RULE_CACHE_PAYLOAD, RULE_CACHE_SCHEMA, PUBLISH_TO_DOCKER,
		DATA_MASKING
	}

	/** Finds the value that ties a reply to its request in the header of a recorded message. */
	interface CorrelationValueProvider {
		/** @return the value, or null when the header holds none */
		Object getCorrelationValue(boolean request, MessageFieldNode header);
	}

	/** Moves settings between the messages and the subscriber configuration of the kind. */
	interface TransportMapperUtils {
		/** Sets the subscriber configuration from the header of a published message. */
		void mapPubToSub(Message message, Config config);

		/**
		 * Sets the subscriber configuration from the header node of a published message; see
		 * {@link BaseTransportTemplate#mapPubToSub(TransportMapperUtils, MessageFieldNode, Config)}.
		 */
		void mapPubToSub(MessageFieldNode header, Config config);

		/** Sets the header of a message to publish from the subscriber configuration. */
		void mapSubToPub(Config config, Message message);

		/** Sets the monitor configuration from the header of a published message. */
		void mapPubToMonitor(Message message, Config config);

		/** Makes the subscriber watch (see the messages without taking them) or consume. */
		void setConsumerType(Config config, boolean isWatch);

		/** Adds to the header of a stub's case what the stub's endpoint configuration implies; none by default. */
		default void updateStubheaders(final MessageFieldNode header, final Config headerConfig) {
		}
	}

	/**
	 * The transformations that may be applied to the headers of recorded messages when they are
	 * reused in tests and stubs.
	 */
	class MessageHeaderReuseTransformer {
		private List<TransformationEntry> m_optionalTransformations = new ArrayList<>();

		public List<TransformationEntry> getOptionalTransformations() {
			return m_optionalTransformations;
		}

		public void setOptionalTransformations(final List<TransformationEntry> transformations) {
			m_optionalTransformations = transformations;
		}

		/**
		 * Changes the header fields, keyed by path, for reuse with the transport the provider
		 * gives. This transformer changes nothing; templates whose headers change give their own.
		 */
		public void transformMessageHeader(final Map<String, MessageFieldNode> header, final Provider<Transport> transport) {
		}
	}

	Transport create(Config config) throws GHException;

	String getName();

	String getLogicalName();

	String getPhysicalName();

	/** @return the name of a new logical resource of the kind */
	String getLogicalNameNewText();

	/** @return the name of a new physical resource of the kind */
	String getPhysicalNameNewText();

	String getTransportDescription();

	String getLogicalTransportDescription();

	String getIconURL();

	/** @return the compiled types (see {@link MessageFormatter#getCompiledType()}) the kind sends */
	Iterator<String> getCompiledType();

	String getLongDescription(Config config);

	String getShortDescription(Config config);

	/** @return the schema of the transport configuration, or null */
	String getTransportSchema();

	boolean isSupported(Feature feature);

	/** @return the settings of the transport for the feature, as the console shows them */
	TransportSettings getSettings(Feature feature, Object settings, Transport transport);

	Collection<CorrelationValueProvider> getCorrelationValueProviders();

	MessageHeaderReuseTransformer getTransformer();

	/** Adds to the header of a reply the fields a reply of the kind has by default. */
	void addDefaultReplyHeaderFields(MessageFieldNode header);
}
