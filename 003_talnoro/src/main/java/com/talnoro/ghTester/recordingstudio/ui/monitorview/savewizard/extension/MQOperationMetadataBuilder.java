/*
 * Fills in the endpoint of an MQ operation. It adds a fixed "MQ Message" dependency plus the
 * node's transport ID when that ID is present. The endpoint gets a fixed MQ formatter, no dynamic
 * formatter, and the node itself as its header.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;

final class MQOperationMetadataBuilder implements OperationMetadataBuilder {

	@Override
	public void build(MessagingOperationDefinition op, A3MsgNode msgNode, MEPProperties.EndpointSetter endpoint) {
		op.getDependencies().mutable().add("MQ Message");
		// A null transport ID is left out of the dependencies but is still set on the endpoint.
		if (msgNode.getTransportID() != null) {
			op.getDependencies().mutable().add(msgNode.getTransportID());
		}
		endpoint.setTransportID(msgNode.getTransportID());

		endpoint.setFormatterID("mq_dynamic_msg_formatter");
		// Null is set explicitly so the endpoint's dynamic formatter is cleared.
		endpoint.setDynamicFormatterID(null);
		endpoint.setHeader(msgNode);
	}
}
