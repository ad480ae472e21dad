/*
 * Contract with two boolean tests, one for producer and one for consumer endpoints, each checked
 * against a property map.
 */
package com.talnoro.ghTester.applicationmodel.compare;

import com.talnoro.ghTester.component.model.MEPProperties;

import java.util.Map;

public interface OperationMatcher {
	
	boolean matchesProducerEndpoint(MEPProperties.EndpointGetter gettter, Map<String, Object> resourceProperties);
	
	boolean matchesConsumerEndpoint(MEPProperties.EndpointGetter gettter, Map<String, Object> resourceProperties);

}
