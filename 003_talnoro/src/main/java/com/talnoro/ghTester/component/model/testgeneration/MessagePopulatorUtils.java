/*
 * Static helpers that fill a stub's message actions from a sample message envelope and the
 * operation's exchange properties. populateStubReceiver sets up the action that takes the request
 * from stub endpoint 0. populateStubResponse sets up the reply from endpoint 1, and falls back to
 * endpoint 0 when endpoint 1 has no transport. Both copy the endpoint's transport and formatter
 * onto the definition, install or extend its header, and merge the sample header in. Each then
 * either adopts the sample body or builds one through TestGenerationUtils.populateBody. A sample
 * node whose publisher flag differs from the definition's is first copied into a node the
 * definition creates, so both sides agree.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.Envelopes;
import com.talnoro.a3.a3utils.ForwardingMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.MessagingInteraction;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.SendReplyActionMessage;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.utils.TransportUtils;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.type.NativeTypes;

import java.awt.Component;

import org.apache.commons.lang.StringUtils;

public final class MessagePopulatorUtils {

	/**
	 * Private, so the class is used only through its static helpers.
	 */
	private MessagePopulatorUtils() {
		super();
	}

	/**
	 * Fills a reply definition in place. When the definition is a SendReplyActionMessage,
	 * receiveID ties the reply to the receive action it answers before any other field is set.
	 */
	public static void populateStubResponse(Component parent, Project project, MessageDefinition messageDefinition, MEPProperties mepProperties, String receiveID, com.talnoro.a3.a3utils.MessageFieldNodeSettings settings, SchemaProperties schemaProperties, Envelope<MessageFieldNode> sampleMessage) {
		Envelope<MessageFieldNode> message = sampleMessage;

		// A missing sample becomes an empty envelope, so the header and body checks below take
		// their build-from-schema paths instead of failing.
		if(message == null){
			message = Envelopes.create();
		}

		MEPProperties.EndpointGetter info;
		boolean headerAvaliable = true;

		if(messageDefinition instanceof SendReplyActionMessage){
			SendReplyActionMessage sendAction = (SendReplyActionMessage)messageDefinition;
			sendAction.setReceiveRequestActionID(receiveID);
		}

		// OUT_ONLY always uses endpoint 0. Any other type prefers endpoint 1, but if its transport
		// ID is null or empty it uses endpoint 0 and headerAvaliable becomes false, so endpoint
		// 0's header node is not installed on the reply.
		if(mepProperties.getMEPType() == MEPType.OUT_ONLY){
			info = mepProperties.getStubEndpointGetter(0);
		}else{
			info = mepProperties.getStubEndpointGetter(1);
			if (!StringUtils.isNotEmpty(info.getTransportID())) {
				info = mepProperties.getStubEndpointGetter(0);
				headerAvaliable = false;
			}
		}

		messageDefinition.setTransportID(info.getTransportID());
		messageDefinition.setFormatter(info.getFormatterID());

		MessageFieldNode definitionHeader = messageDefinition.getHeader();

		// The endpoint's header node is installed as a clone. Without one, a dynamic formatter ID
		// is recorded instead as a MessageType child of the existing header, with that ID as both
		// expression and value.
		if (headerAvaliable && info.getHeaderNode() != null) {
			messageDefinition.setHeader(info.getHeaderNode().cloneNode());
			definitionHeader = messageDefinition.getHeader();
		} else if (info.getDynamicFormatterID() != null) {
			MessageFieldNode child = definitionHeader.createNewNode();
			child.setName("MessageType");
			child.setExpression(info.getDynamicFormatterID(), NativeTypes.STRING.getInstance());
			child.setValue(info.getDynamicFormatterID(), NativeTypes.STRING.getInstance());

			definitionHeader.addChild(child);
		}

		MessageFieldNode sampleHeader = message.getHeader();
		if (sampleHeader != null) {
			// A header with the other publisher flag is copied into a fresh node made by the
			// definition header before merging, so the merge sees matching node kinds.
			if (sampleHeader.isPublisher() != definitionHeader.isPublisher()) {
				sampleHeader = MessageFieldNodes.copyToFrom(definitionHeader.createNewNode(), sampleHeader);
			}

			TestGenerationUtils.mergeHeaders(project, info.getTransportID(), sampleHeader, definitionHeader);
		}

		// No template is found for an unknown transport ID; the header then keeps only what was
		// installed and merged above.
		TransportTemplate tt = TransportUtils.getTransportTemplate(project, info.getTransportID());
		if (tt != null) {
			tt.addDefaultReplyHeaderFields(definitionHeader);
		}

		MessageFieldNode sampleBody = message.getBody();
		MessageFieldNode definitionBody = messageDefinition.getBody();
		if (sampleBody == null) {
			// Transport comes from the chosen reply endpoint, but the formatter ID always comes
			// from endpoint 0, its dynamic ID when set. The body is built from payload 1 as an
			// outbound message.
			TestGenerationUtils.populateBody(parent, project, forFactory(settings), info.getTransportID(),
					getMessageFormatterID(mepProperties.getStubEndpointGetter(0)),
					schemaProperties, definitionHeader, definitionBody, mepProperties.getPayload(1), MessagingInteraction.OUTBOUND);

		} else {
			if (sampleBody.isPublisher() != definitionBody.isPublisher()) {
				sampleBody = MessageFieldNodes.copyToFrom(definitionBody.createNewNode(), sampleBody);
			}

			// The sample body, converted if needed, replaces the definition's body; definitionBody
			// served only for the publisher-flag comparison.
			messageDefinition.setBody(sampleBody);
		}
	}

	/**
	 * Fills the stub's receiver (the action that takes the request) from the start of the
	 * exchange: the transport and formatter of the stub's first endpoint, its header, and the
	 * sample message's header and body. A null sampleMessage is treated as an empty envelope, so
	 * the body is then built from the first payload as an inbound message.
	 *
	 * @param containingTest the stub that the receiver goes in
	 */
	public static void populateStubReceiver(Component parent, Project project, MessageActionDefinition receiver, TestDefinition containingTest,
			MEPProperties mepProperties, final com.talnoro.a3.a3utils.MessageFieldNodeSettings settings, SchemaProperties schemaProperties,
			Envelope<MessageFieldNode> sampleMessage) {
		final Envelope<MessageFieldNode> message = sampleMessage == null ? Envelopes.create() : sampleMessage;
		final MessageDefinition messageDefinition = receiver.getDefinitionProperties();
		final MEPProperties.EndpointGetter info = mepProperties.getStubEndpointGetter(0);

		messageDefinition.setTransportID(info.getTransportID());
		messageDefinition.setFormatter(info.getFormatterID());
		// Unlike the response, the endpoint's header is installed whenever it has one.
		if (info.getHeaderNode() != null) {
			messageDefinition.setHeader(info.getHeaderNode().cloneNode());
		}

		final MessageFieldNode definitionHeader = messageDefinition.getHeader();
		MessageFieldNode sampleHeader = message.getHeader();
		if (sampleHeader != null) {
			if (sampleHeader.isPublisher() != definitionHeader.isPublisher()) {
				sampleHeader = MessageFieldNodes.copyToFrom(definitionHeader.createNewNode(), sampleHeader);
			}
			TestGenerationUtils.mergeHeaders(project, info.getTransportID(), sampleHeader, definitionHeader);
		}

		MessageFieldNode sampleBody = message.getBody();
		final MessageFieldNode definitionBody = messageDefinition.getBody();
		if (sampleBody == null) {
			// Here the endpoint getter itself is passed, and payload 0 is built as an inbound
			// message.
			TestGenerationUtils.populateBody(parent, project, forFactory(settings), info, schemaProperties, definitionHeader, definitionBody,
					mepProperties.getPayload(0), MessagingInteraction.INBOUND);
		} else {
			if (sampleBody.isPublisher() != definitionBody.isPublisher()) {
				sampleBody = MessageFieldNodes.copyToFrom(definitionBody.createNewNode(), sampleBody);
			}
			messageDefinition.setBody(sampleBody);
		}
	}

	/** @return the settings as the node factory takes them: as they are, or handed on to; null for none */
	private static MessageFieldNodeSettings forFactory(final com.talnoro.a3.a3utils.MessageFieldNodeSettings settings) {
		// A null passes through the cast as null. Settings already of the mapping type are
		// returned unchanged.
		if (settings == null || settings instanceof MessageFieldNodeSettings) {
			return (MessageFieldNodeSettings) settings;
		}
		// Any other implementation is wrapped in an anonymous ForwardingMessageFieldNodeSettings
		// whose delegate is the given object.
		return new ForwardingMessageFieldNodeSettings() {
			@Override
			protected com.talnoro.a3.a3utils.MessageFieldNodeSettings delegate() {
				return settings;
			}
		};
	}

	/**
	 * A dynamic formatter ID, when present, wins over the static one.
	 */
	public static String getMessageFormatterID(MEPProperties.EndpointGetter endpoint) {
		return endpoint.getDynamicFormatterID() != null ? endpoint.getDynamicFormatterID() : endpoint
				.getFormatterID();
	}

	/**
	 * Maps the operation's style and use to a node formatter ID. For example, "rpc|literal" gives
	 * "rpc_lit". A null schemaProperties, a missing property, or any other value gives
	 * defaultNodeFormatterID.
	 */
	public static String getSchemaNodeFormatterID(final SchemaProperties schemaProperties, final String defaultNodeFormatterID) {
		if (schemaProperties == null) {
			return defaultNodeFormatterID;
		}

		String ret = defaultNodeFormatterID;
		final SchemaProperty styleUseAndEncoding = schemaProperties.get("operation:StyleUseAndEncoding");
		if (styleUseAndEncoding != null) {
			if (styleUseAndEncoding.getValue().equals("document|literal")) {
				ret = "doc_lit";
			} else if (styleUseAndEncoding.getValue().equals("rpc|encoded")) {
				ret = "rpc";
			} else if (styleUseAndEncoding.getValue().equals("rpc|literal")) {
				ret = "rpc_lit";
			}
		}
		return ret;
	}
}
