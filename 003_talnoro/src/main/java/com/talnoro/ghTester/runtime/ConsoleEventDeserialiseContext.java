/*
 * Stores the four values passed to the constructor in final fields and only hands them back
 * through getters, so an instance cannot be changed after it is built and can be shared between
 * callers.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.results.model.ResultContext;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;

/**
 * Provides any additional contextual information required to deserialise a 
 * &lt;ConsoleEvent&gt; XML element back into a {@link ConsoleEvent} instance.
 */
public class ConsoleEventDeserialiseContext {

	private final ActionDefinitionDescriptor descriptor;
	private final String testResourceID;
	private final String resolveUri;
	private final ResultContext resultContext;

	/**
	 * No argument is checked or defaulted, so each getter returns exactly what was passed here,
	 * including null.
	 */
	public ConsoleEventDeserialiseContext(final ActionDefinitionDescriptor descriptor, final String testResourceID,
			final String resolveUri, final ResultContext resultContext) {
		this.descriptor = descriptor;
		this.testResourceID = testResourceID;
		this.resolveUri = resolveUri;
		this.resultContext = resultContext;
	}

	public String getTestResourceID() {
		return this.testResourceID;
	}

	public String getResolveUri() {
		return this.resolveUri;
	}

	public ActionDefinitionDescriptor getDescriptor() {
		return this.descriptor;
	}

	public ResultContext getResultContext() {
		return this.resultContext;
	}

}
