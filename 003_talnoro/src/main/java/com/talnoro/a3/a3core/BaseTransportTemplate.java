package com.talnoro.a3.a3core;

import com.talnoro.config.Config;

/**
 * The base of the transport templates whose messages carry no settings of the subscriber: mapping
 * between messages and subscriber configurations changes nothing.
 */
public abstract class BaseTransportTemplate extends AbstractTransportTemplate implements TransportTemplate.TransportMapperUtils {

	@Override
	public void mapPubToSub(final Message message, final Config config) {
	}

	@Override
	public void mapSubToPub(final Config config, final Message message) {
	}

	@Override
	public void mapPubToMonitor(final Message message, final Config config) {
		mapPubToSub(message, config);
	}

	@Override
	public void setConsumerType(final Config config, final boolean isWatch) {
	}
}
