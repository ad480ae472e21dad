/*
 * Fills in the endpoint of an HTTP operation from a recorded message node. The node's transport ID
 * becomes both a dependency of the operation and the endpoint transport. The node's own formatter,
 * a fixed dynamic formatter ID and the node itself as the header complete the endpoint.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;

public class HTTPOperationMetadataBuilder implements OperationMetadataBuilder {

	@Override
	public void build(MessagingOperationDefinition op, A3MsgNode msgNode, MEPProperties.EndpointSetter endpoint) {
		String transportId = msgNode.getTransportID();
		// A null transport ID is left out of the dependencies but is still set on the endpoint.
		if (transportId != null) {
			op.getDependencies().mutable().add(transportId);
		}
		endpoint.setTransportID(transportId);

		endpoint.setFormatterID(msgNode.getFormatter());
		endpoint.setDynamicFormatterID("http.text.message.type");
		endpoint.setHeader(msgNode);
	}

}
