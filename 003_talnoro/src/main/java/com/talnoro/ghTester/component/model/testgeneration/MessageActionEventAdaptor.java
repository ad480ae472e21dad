/*
 * Fills a message action definition from a compiled message node and MEP properties. The public
 * populateAction finds the endpoint getter whose position in the MEP type matches the action's
 * type, then sets transport, formatter, header and body. Subscribe actions also get a subscriber
 * configuration mapped from the published header. Before the body is set, a JMS message type in
 * the header may rename the body schema, and after the header is set a transport-specific header
 * schema is applied to it. Static helpers convert between javax.jms names and short schema names.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.MessageSchema;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.SubscribeActionDefinitionProperties;
import com.talnoro.ghTester.gui.TransportHeaderSchemaNameSuffix;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.tests.actions.model.ActionDefinitionRegistry;
import com.talnoro.ghTester.utils.TransportUtils;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.mapping.MappingParams;
import com.talnoro.schema.mapping.MessageSchemaApplicator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class MessageActionEventAdaptor {

	/**
	 * Action type IDs of the actions that send a message, held in a read-only set for membership
	 * checks.
	 */
	public static final Collection<String> PRODUCER_MESSAGE_ACTION_SUBTYPES = Collections.unmodifiableCollection(new HashSet<String>(Arrays.asList("publish_action", "send_request_action", "send_reply_action")));
    public static final Collection<String> CONSUMER_MESSAGE_ACTION_SUBTYPES = Collections.unmodifiableCollection(new HashSet<String>(Arrays.asList("subscribe_action", "receive_reply_action", "receive_request_action")));
    /** The types of the actions that send or take a message: the producers' and the consumers'. */
    public static final Collection<String> MESSAGE_ACTION_DEFINITION_SUBTYPES = Collections.unmodifiableCollection(new HashSet<String>(Arrays.asList("publish_action", "send_request_action", "send_reply_action", "subscribe_action", "receive_reply_action", "receive_request_action")));
	
	/**
	 * The position of the action type within the MEP type picks the endpoint getter. For a stub,
	 * each entry's complement is compared instead; for example, if the action type matches the
	 * complement of entry 1, getStubEndpointGetter(1) is used. When nothing matches, pos stays 0
	 * and endpoint 0 is used.
	 */
	public static void populateAction( MessageActionDefinition action, A3MsgNode node, boolean isStub, MEPProperties properties) {
		int pos = 0;
		
		MEPType actionStubMapping = properties.getMEPType();
		int actionCount = actionStubMapping.size();
		for ( int i=0 ; i < actionCount; i++ ) {
			MEPType.Action mapping = actionStubMapping.get(i);
			if ( isStub ){
				mapping = mapping.getCompliment();
			}
			if ( action.getType().equals(mapping.getActionTypeID())){
				pos = i;
				break;
			}
		}
		
		MEPProperties.EndpointGetter getter = isStub ? properties.getStubEndpointGetter(pos) : properties.getTestEndpointGetter(pos);
		populateAction( action, node, getter );
	}
	
	private static void populateAction(MessageActionDefinition action, A3MsgNode message, MEPProperties.EndpointGetter info) {
			MessageDefinition props = action.getDefinitionProperties();
			// Subscribe properties take the longer path, which also builds a subscriber config;
			// every other definition gets only transport, formatter, header and body.
			if ( props instanceof SubscribeActionDefinitionProperties ) {
				X_populateSubscribeAction(action, (SubscribeActionDefinitionProperties) props,  message, info);
			} else {
				X_populateAction(action, props, message, message.getA3Message(), info);
			}
	}

	private static void X_populateAction( ActionDefinition action, MessageDefinition props, A3MsgNode msgWrapper, A3Message msg, MEPProperties.EndpointGetter info) {
		Envelope<MessageFieldNode> content = msgWrapper;

		// align the body schema with the JMS message type, if the header carries one
		X_adjustDynamicSchema(content, msg);
		
		// Transport and formatter IDs come from the endpoint getter chosen by the action's
		// position in the MEP type.
		props.setTransportID( info.getTransportID() );
		props.setFormatter( info.getFormatterID() );
		props.setHeader( content.getHeader() );
		
		
		props.setBody( content.getBody() );
		// Runs after header and body are set, mapping the message's header onto the header schema
		// of the transport.
		applySchemaToHeader(action.getProject(), action.getType(), content.getHeader(), info.getTransportID());
	}
	
	/**
	 * The header schema name is the transport template's name plus the suffix from the action
	 * type's registered factory, when that factory implements TransportHeaderSchemaNameSuffix. If
	 * the template lookup throws or finds nothing, the name stays empty and the suffix is appended
	 * to that. The schema is applied only when a message schema with a source ID exists for the
	 * name.
	 */
	public static void applySchemaToHeader(Project project,
			String messageType, MessageFieldNode header, String transportID) {
		String schemaName = "";

		try{
			TransportTemplate transportTemplate = TransportUtils.getTransportTemplateUsingID(project, transportID);

			if(transportTemplate != null)
			{
				schemaName = transportTemplate.getName();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		if(schemaName != null)
		{
			ActionDefinition actionDef = ActionDefinitionRegistry.getInstance().getFactory(messageType);
			if(actionDef instanceof TransportHeaderSchemaNameSuffix)
			{
				schemaName += ((TransportHeaderSchemaNameSuffix)actionDef).getTransportHeaderSchemaNameSuffix();
			}
		}

		MessageSchema msgSchema = MessageFormatterManager.getMessageSchema(schemaName);
		if(msgSchema != null && msgSchema.getSchemaSourceID() != null)
		{
			String schemaID = msgSchema.getSchemaSourceID();
			SchemaProvider schemaProvider      = project.getSchemaProvider();
			Schema         schema              = schemaProvider.getSchema(schemaID);
			// Only the first root of the schema is used, and the mapping parameters discard header
			// data that does not match it.
			Root           mappingRoot         = schema.getRoots().getChildrenRO().iterator().next();
			MappingParams  headerMappingParams = new MappingParams(schema, mappingRoot).discardUnmatchedData();
			MessageSchemaApplicator.apply(header, headerMappingParams);
		}
	}

	private static void X_populateSubscribeAction(ActionDefinition action, SubscribeActionDefinitionProperties subprops,  A3MsgNode msgWrapper, MEPProperties.EndpointGetter info) {
		A3Message msg = msgWrapper.getA3Message();
		X_populateAction(action, subprops, msgWrapper, msg, info);
		
		// A fresh config is always set on the subscriber, even when the transport has no mapper
		// and the config stays empty.
		Config configuration		= new SimpleXMLConfig();
		TransportTemplate.TransportMapperUtils mapper = TransportUtils.getTransportMapperUtils(action.getProject(), info.getTransportID());

		
		if ( mapper != null ) {
			// Maps the compiled message's publish-side header into subscribe settings for the same
			// transport.
			mapper.mapPubToSub(msg.getHeader(), configuration);
		}
		

		subprops.setSubscriberConfig(configuration);

	}

	/**
	 * Aligns the schema of the body node with a dynamic JMS formatter: if the compiled header's MessageType
	 * is a javax.jms.XXXMessage type, the body node's schema name is set to XXX.
	 * 
	 * @param content the message supplied to the populate action
	 * @param msg the compiled message whose header holds the message type
	 */
	@SuppressWarnings("unchecked")
	private static void X_adjustDynamicSchema(Envelope<MessageFieldNode> content,
			A3Message msg) {
		try {
		// A missing MessageType field or any other failure throws and is caught, leaving the body
		// schema name as it was; a value outside javax.jms yields null and also changes nothing.
		String messageType = String.valueOf(msg.getHeader().get("MessageType").getValue());
		String schemaNameForJMSMessageType = getSchemaNameForJMSMessageType(messageType);
		
		if (schemaNameForJMSMessageType != null) {
			content.getBody().setSchemaName(schemaNameForJMSMessageType);
		}
		} 
		catch (Exception e) {}
	}

	/**
	 * Converts a javax.jms.XXXMessage type name to XXX.
	 * @param  type a javax.jms.XXXMessage type name
	 * @return XXX, or null if the type is not a javax.jms.XXXMessage name
	 */
	private static String getSchemaNameForJMSMessageType(String type) {
		String schemaName = null;
		// For example, javax.jms.TextMessage yields Text once the 10-character prefix and the
		// 7-character suffix are cut off; javax.jms.Message itself yields the empty string.
		if (type.startsWith("javax.jms.") && type.endsWith("Message")) {
			schemaName = type.substring("javax.jms.".length(), type.length() - "Message".length());
		}
		return schemaName;
	}
	
	/**
	 * Converts XXX to a javax.jms.XXXMessage type name.
	 * @param  typename the XXX part of the name
	 * @return javax.jms.XXXMessage
	 */
	public static String getDynamicFormatterForJMSBindingMessageType(String typename) {
		// The inverse of the conversion above: Text becomes javax.jms.TextMessage.
		return String.format("javax.jms.%sMessage", typename);
	}
	
	
}
