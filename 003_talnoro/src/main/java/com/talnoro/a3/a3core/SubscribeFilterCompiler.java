package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;

import java.util.Collection;

/**
 * A transport that can select, in its subscriber configuration, only the messages that some
 * expected messages (the cases of a switch) match.
 */
public interface SubscribeFilterCompiler {

	/** @return the subscriber configuration with the filters of the expected messages */
	Config addFiltersToSubcriberConfig(Config subscriberConfig, Collection<Envelope<MessageFieldNode>> filters);
}
