/*
 * Copies a recorded message's transport, formatter and header onto an operation endpoint. A
 * non-null transport ID is also added to the operation's dependencies.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;

final class DefaultOpeartionMetadataBuilder implements OperationMetadataBuilder {
	@Override
	public void build(MessagingOperationDefinition operation, A3MsgNode messageNode, MEPProperties.EndpointSetter endpoint) {
		if (messageNode.getTransportID() != null) {
			operation.getDependencies().mutable().add(messageNode.getTransportID());
		}
		endpoint.setTransportID(messageNode.getTransportID());

		endpoint.setFormatterID(messageNode.getFormatter());

		// For any formatter other than ims_connect_formatter, the first header child named
		// MessageType supplies the dynamic formatter. If there is no such child,
		// setDynamicFormatterID is not called.
		if (!"ims_connect_formatter".equals(messageNode.getFormatter())) {
			// Use the first "MessageType" header field as the dynamic formatter
			for (MessageFieldNode node : messageNode.getHeader().getChildren()) {
				if ("MessageType".equals(node.getName())) {
					endpoint.setDynamicFormatterID(node.getExpression());
					break;
				}
			}
		}
		endpoint.setHeader(messageNode);
	}
}
