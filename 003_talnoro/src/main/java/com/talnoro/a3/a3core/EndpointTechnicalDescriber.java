package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;

/**
 * Describes the endpoint (queue, URL, function, ...) that a step of a transport addresses.
 */
public interface EndpointTechnicalDescriber {

	String getEndpointDefaultValue();

	String getEndpointForSubscriber(Config subscriberConfig);

	String getEndpointForPublisher(MessageFieldNode header);

	/** @return the pattern in which the endpoint is shown */
	String getEndpointMessageFormatPattern();
}
