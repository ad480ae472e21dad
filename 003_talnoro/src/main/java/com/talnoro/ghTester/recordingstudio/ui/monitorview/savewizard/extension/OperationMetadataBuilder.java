/*
 * Contract for filling in an operation and its endpoint settings from a recorded message node.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;

public interface OperationMetadataBuilder {
	void build(MessagingOperationDefinition operation, A3MsgNode messageNode, MEPProperties.EndpointSetter endpoint);
}
