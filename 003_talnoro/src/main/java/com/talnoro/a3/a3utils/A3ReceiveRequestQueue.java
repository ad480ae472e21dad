/*
 * Queues requests that a stub answers, with the queuing and waiting of A3SubscribeQueue; where the
 * subscription is not read through receive, it subscribes with the transport's request-listener
 * methods instead of its plain message listeners.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.config.Config;

/**
 * The requests that a transport delivers to a stub or a receive-request step, which are answered
 * with replies.
 */
public class A3ReceiveRequestQueue extends A3SubscribeQueue {

	public A3ReceiveRequestQueue(final Transport transport, final CallingContext context, final Config subscribeConfig,
			final MessageFormatter formatter, final TransportListener listener) {
		super(transport, context, subscribeConfig, formatter, listener);
	}

	@Override
	protected void addListener(final Transport transport, final CallingContext context, final Config config, final MessageFormatter formatter)
			throws Exception {
		// The queue itself is the listener, so requests reach onMessage and are queued;
		// removeListener drops that same object.
		transport.addRequestMessageListener(context, this, config, formatter);
	}

	@Override
	protected void removeListener(final Transport transport, final CallingContext context) throws Exception {
		transport.removeRequestMessageListener(context, this);
	}
}
