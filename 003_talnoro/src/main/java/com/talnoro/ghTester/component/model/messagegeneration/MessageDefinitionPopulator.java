/*
 * Fills message action definitions for generated tests from an exchange pattern's endpoint
 * properties and an optional sample envelope. populatePublish sets up the publish side from test
 * endpoint 0. populateSubscribe uses endpoint 1 or falls back to endpoint 0, derives a subscriber
 * config, and returns any payload it built. In both methods a supplied request body is attached
 * directly, while a missing body is generated through TestGenerationUtils.populateBody from the
 * schema properties and settings held since construction.
 */
package com.talnoro.ghTester.component.model.messagegeneration;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessagingInteraction;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.validate.message.MessageValidateAction;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.testgeneration.TestGenerationUtils;
import com.talnoro.ghTester.gui.SubscribeActionDefinitionProperties;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.type.NativeTypes;

import java.awt.Component;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

public class MessageDefinitionPopulator {
	
	/**
	 * startProps feeds body generation in populatePublish and endProps in populateSubscribe;
	 * startSettings is used by both, including when match options are applied to a supplied body.
	 */
	private final SchemaProperties startProps;
	private final SchemaProperties endProps;
	private final MessageFieldNodeSettings startSettings;
	private final SchemaProvider schemaProvider;
	private final Project project;
	private final Component parent;
	
	public MessageDefinitionPopulator(SchemaProperties startProps, SchemaProperties endProps, 
			MessageFieldNodeSettings startSettings, SchemaProvider schemaProvider, Project project, Component parent){
		this.startProps = startProps;
		this.endProps = endProps;
		this.startSettings = startSettings;
		this.schemaProvider = schemaProvider;
		this.project = project;
		this.parent = parent;
		
		
	}

	/**
	 * Populates the given message definition from the supplied properties and message.
	 *   
	 * @param message the message to be populated
	 * @param srcProperties extract the test start endpoint from here
	 * @param request the message prototype
	 */
	public void populatePublish(MessageDefinition message, MEPProperties srcProperties, Envelope<MessageFieldNode> request) {
		// Endpoint 0 is the test start; its transport and formatter are always copied, but its
		// header node replaces the message header only when one exists, so a null keeps the
		// definition's current header.
		MEPProperties.EndpointGetter testStart = srcProperties.getTestEndpointGetter(0);
		message.setTransportID(testStart.getTransportID());
		message.setFormatter(testStart.getFormatterID());
		if (testStart.getHeaderNode() != null) {
			message.setHeader(testStart.getHeaderNode());
		}
		
		// The request header is merged into the message's header.
		if (request.getHeader() != null) {
			TestGenerationUtils.mergeHeaders(project, testStart.getTransportID(), request.getHeader(), message.getHeader());
		}
		
		// With a dynamic formatter the merged header must carry a MessageType child;
		// ensureMessageType adds one or fills a blank one, and leaves a non-blank expression
		// untouched.
		if (testStart.getDynamicFormatterID() != null) {
			ensureMessageType(message.getHeader(), testStart.getDynamicFormatterID());
		}
		
		// now populate its body
		if (request.getBody() == null) {
			TestGenerationUtils.populateBody(parent, project, this.startSettings, testStart, this.startProps, message.getHeader(), message.getBody(), srcProperties.getPayload(0), MessagingInteraction.INBOUND);
		} else {
			message.setBody(request.getBody());
		}
	}

	/**
	 * Updates the subscribeAction from the various inputs. 
	 * 
	 * @param definition the action to update
	 * @param props the properties supply the general configuration.
	 * @param request the actual message to populate the details with
	 * @param populatePayload passed on to the body population
	 * @return the payload created
	 */
	public MessageFieldNode populateSubscribe(SubscribeActionDefinitionProperties definition, EditableMEPProperties props, Envelope<MessageFieldNode> request, boolean... populatePayload) {
		
		MessageFieldNode payload = null;
		
		// Stays true only when endpoint 1 has a transport and the pattern is IN_OUT_PUBLISH; only
		// then is endpoint 1's own header config consulted.
		boolean headerAvailable = true;
		
		MEPProperties.EndpointGetter info = props.getTestEndpointGetter(1);
		if ((info.getTransportID() == null) || (props.getMEPType() != MEPType.IN_OUT_PUBLISH)) {
			// we don't have a response end transport or it's not
			// a request response MEP -- so use the start end.
			info = props.getTestEndpointGetter(0);
			headerAvailable = false;
		}
		
		Config headerConfig = null;
		if (headerAvailable) {
			headerConfig = info.getHeaderConfig();
		}
		
		// The fallback config holds only MessageType, taken from the dynamic formatter ID if set,
		// else the formatter ID. Example: formatter "X" with a body whose schema name is "Bytes"
		// gives MessageType "javax.jms.BytesMessage". If both IDs are null, no config is built and
		// the subscriber config is left unchanged.
		if (headerConfig == null) {
			String msgType = info.getDynamicFormatterID() != null ? info.getDynamicFormatterID() : info.getFormatterID();
			
			if (msgType != null) {
				if ((request.getBody() != null) && "Bytes".equals(request.getBody().getSchemaName())) {
					msgType = "javax.jms.BytesMessage";
				}
	
				Config cfg = new SimpleXMLConfig();
				cfg.set("MessageType", msgType);
				
				headerConfig = cfg;
			}
		}
		
		if (headerConfig != null) {
			definition.setSubscriberConfig(headerConfig);
		} 
		
		definition.setTransportID(info.getTransportID());
		definition.setFormatter(info.getFormatterID());

		// The merge uses the transport of whichever endpoint was chosen above.
		if (request.getHeader() != null) {
			TestGenerationUtils.mergeHeaders(project, info.getTransportID(), request.getHeader(), definition.getHeader());
		}
		
		if (request.getBody() == null) {

			// The header's node processor comes from endpoint 1's header node. When non-strict
			// props yield none, strict mode is switched on for a second lookup and then switched
			// back off, so props end non-strict as they began. If neither lookup finds a node,
			// null is set.
			INodeProcessorConfiguration mergedOnto = null;
			if (props.getTestEndpointGetter(1).getHeaderNode() != null) {
				mergedOnto = props.getTestEndpointGetter(1).getHeaderNode().getNodeProcessor();
			} else if (props.isStrict() == false) {
				props.setStrict(true);
				if (props.getTestEndpointGetter(1).getHeaderNode() != null) {
					mergedOnto = props.getTestEndpointGetter(1).getHeaderNode().getNodeProcessor();
				}
				props.setStrict(false);
			}
			definition.getHeader().setNodeProcessor(mergedOnto);
		
			MEPProperties.Payload payloadData;
			MessagingInteraction action;
			// OUT_ONLY uses payload 0 as inbound; every other pattern uses payload 1 as outbound.
			// Both use endProps, while info may be endpoint 0 or 1.
			if (MEPType.OUT_ONLY.equals(props.getMEPType())) {
				payloadData = props.getPayload(0);
				action = MessagingInteraction.INBOUND;
			} else {
				payloadData = props.getPayload(1);
				action = MessagingInteraction.OUTBOUND;
			}
			// Only this branch assigns payload, so the method returns null whenever a request body
			// is supplied.
			payload = TestGenerationUtils.populateBody(parent, project, this.startSettings, info, this.endProps, definition.getHeader(), definition.getBody(), payloadData, action, populatePayload);
		} else {
			if (request.getHeader() != null) {
				request.getBody().setNodeProcessor(request.getHeader().getNodeProcessor());
			}
			// The body takes the request header's node processor when a request header is
			// supplied.
			definition.setBody(request.getBody());
			// The supplied body keeps its own validate actions, so the start settings' field
			// matching options are pushed onto them here.
			updateMFNSettings(definition.getBody(), this.startSettings);
		}
		
		return payload;
	}
	
	/**
	 * update the messages "settings" with the values stored on specific validate actions.
	 */
	private void updateMFNSettings(MessageFieldNode mfn, MessageFieldNodeSettings mfns) {
		
		// Depth-first with children before the node itself, so every matching validate action in
		// the tree takes the three flags from mfns.
		for (Iterator<MessageFieldNode> iter = mfn.getChildren().iterator(); iter.hasNext(); ) {
			final MessageFieldNode child = iter.next();	
			updateMFNSettings(child, mfns);
		}
		
		// group type 1: validate actions
		FieldActionGroup actions = mfn.getFieldActionGroup().getActionsOfType(1);
		
		for (int i = 0; i < actions.size(); i++) {
			FieldAction action = actions.get(i);
			// message match action types
			if (action.getActionType()==100 || action.getActionType()==101) {
				MessageValidateAction valAction = (MessageValidateAction) action;
				valAction.setAnyFieldOrder(mfns.isAnyOrder());
				valAction.setIgnoreNonPresentFields(mfns.isIgnoreMissing());
				valAction.setIgnoreExtraFields(mfns.isIgnoreAdditional());
			}
		}
	}

	/**
	 * Searches only the direct children of the header and stops at the first node named
	 * MessageType. If none exists, a string child holding the formatter ID is appended. If one is
	 * found with a blank expression, the ID is set and the node's existing type is kept.
	 */
	private void ensureMessageType(MessageFieldNode message, String messageBodyFormatterId) {
		MessageFieldNode node = null;
		for (Iterator<MessageFieldNode> iter = message.getChildren().iterator(); node == null && iter.hasNext(); ) {
			MessageFieldNode currentNode = iter.next();
			if ("MessageType".equals(currentNode.getName())) {
				node = currentNode;
			}
		}
		
		if (node == null) {
			MessageFieldNode child = message.createNewNode();
			child.setName("MessageType");
			child.setExpression(messageBodyFormatterId, NativeTypes.STRING.getInstance());
			message.addChild(child);
		} else {
			if (StringUtils.isBlank(node.getExpression())) {
				node.setExpression(messageBodyFormatterId, node.getType());
			}
		}
	}
	
}
