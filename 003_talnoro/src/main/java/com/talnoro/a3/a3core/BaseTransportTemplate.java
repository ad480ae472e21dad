package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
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
	public void mapPubToSub(final MessageFieldNode header, final Config config) {
		mapPubToSub(this, header, config);
	}

	/**
	 * Maps the header node as a message: the node is converted to a message field, whose child
	 * message (the header fields) is handed to {@link TransportMapperUtils#mapPubToSub(Message, Config)}.
	 */
	public static void mapPubToSub(final TransportMapperUtils utils, final MessageFieldNode header, final Config config) {
		final MessageField field = MessageFieldConversionUtils.createMessageField(header);
		if (field != null && field.containsMessage()) {
			utils.mapPubToSub((Message) field.getValue(), config);
		}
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
