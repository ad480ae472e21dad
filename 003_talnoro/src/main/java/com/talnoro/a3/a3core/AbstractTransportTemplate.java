package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;

import java.util.Collection;
import java.util.Collections;

/**
 * The base of the transport templates: a short description is the long one, there are no
 * correlation value providers, and the header reuse transformer has no transformations.
 */
public abstract class AbstractTransportTemplate implements TransportTemplate {

	@Override
	public String getShortDescription(final Config config) {
		return getLongDescription(config);
	}

	@Override
	public Collection<CorrelationValueProvider> getCorrelationValueProviders() {
		return Collections.emptyList();
	}

	@Override
	public MessageHeaderReuseTransformer getTransformer() {
		return new MessageHeaderReuseTransformer();
	}

	/** A reply has no default header fields. */
	@Override
	public void addDefaultReplyHeaderFields(final MessageFieldNode header) {
	}

	@Override
	public String toString() {
		return getName();
	}
}
