package com.talnoro.a3.a3utils;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.config.Config;
import com.talnoro.utils.SubscribeQueue;
import com.talnoro.utils.Wait;
import com.talnoro.utils.Waits;
import com.talnoro.utils.throwable.SubscriberException;

/**
 * The messages that a transport delivers to a subscription, in the order they arrive, until the
 * steps that wait for them take them. A transport's errors are queued as {@link A3ErrorMessage}s.
 */
public class A3SubscribeQueue implements SubscribeQueue, TransportListener {

	/** How long, in milliseconds, each receive of a subscription with queue semantics waits. */
	private static final long RECEIVE_WAIT = 1000;

	private final Transport m_transport;
	private final CallingContext m_context;
	private final Config m_subscribeConfig;
	private final MessageFormatter m_formatter;
	private final TransportListener m_listener;
	private final Deque<Object> m_messages = new ArrayDeque<>();
	private boolean m_listening;
	/** Reads a subscription with queue semantics, or null. */
	private Thread m_receiver;
	private boolean m_closed;

	/**
	 * @param listener told of each event the queue receives as well, or null
	 */
	public A3SubscribeQueue(final Transport transport, final CallingContext context, final Config subscribeConfig,
			final MessageFormatter formatter, final TransportListener listener) {
		m_transport = transport;
		m_context = context;
		m_subscribeConfig = subscribeConfig;
		m_formatter = formatter;
		m_listener = listener;
	}

	public Transport getTransport() {
		return m_transport;
	}

	public Config getSubscribeConfig() {
		return m_subscribeConfig;
	}

	/**
	 * Subscribes to the transport; a subscription with queue semantics takes its share of the
	 * messages through receive, one at a time (the next once a step has taken the last), on a
	 * thread of its own until the queue stops listening; its first receive, which opens the
	 * subscription, runs before this returns.
	 */
	public synchronized void startListening() throws SubscriberException {
		if (m_listening) {
			return;
		}
		try {
			if (m_transport.hasQueueSemantics(m_context == null ? null : m_context.getTransportContext(), m_subscribeConfig)) {
				final A3Message first = m_transport.receive(m_context, m_subscribeConfig, m_formatter, Waits.fromNowFor(0));
				if (first != null) {
					add(first);
				}
				m_receiver = new Thread(this::receive, "Receiving from " + m_transport.getDisplayName());
				m_receiver.setDaemon(true);
				m_receiver.start();
			} else {
				addListener(m_transport, m_context, m_subscribeConfig, m_formatter);
			}
		} catch (final Exception e) {
			throw new SubscriberException(e.getMessage() == null ? "Unable to subscribe to " + m_transport.getDisplayName() : e.getMessage(), e);
		}
		m_listening = true;
		m_closed = false;
	}

	private void receive() {
		try {
			while (!isClosed()) {
				synchronized (this) {
					while (!m_closed && !m_messages.isEmpty()) {
						wait();
					}
				}
				final A3Message message = m_transport.receive(m_context, m_subscribeConfig, m_formatter, Waits.fromNowFor(RECEIVE_WAIT));
				if (message != null) {
					add(message);
				}
			}
		} catch (final InterruptedException e) {
			// the queue stopped listening
		} catch (final Exception e) {
			add(new A3ErrorMessage(e.getMessage(), 2)); // a fatal error: the subscription reads no more
		}
	}

	/** Unsubscribes from the transport and closes the queue; the waiting steps return. */
	public void stopListening() {
		synchronized (this) {
			if (m_receiver != null) {
				m_receiver.interrupt();
				m_receiver = null;
			} else if (m_listening) {
				try {
					removeListener(m_transport, m_context);
				} catch (final Exception e) {
					// the subscription ends either way; the transport has let go or is gone
				}
			}
			m_listening = false;
			m_closed = true;
			notifyAll();
		}
	}

	protected void addListener(final Transport transport, final CallingContext context, final Config config, final MessageFormatter formatter)
			throws Exception {
		transport.addMessageListener(context, this, config, formatter);
	}

	protected void removeListener(final Transport transport, final CallingContext context) throws Exception {
		transport.removeMessageListener(context, this);
	}

	@Override
	public void onMessage(final TransportEvent event) {
		if (event.getMessage() != null) {
			add(event.getMessage());
		} else if (event.getError() != null) {
			add(new A3ErrorMessage(event.getError(), event.getErrorLevel()));
		}
		if (m_listener != null) {
			m_listener.onMessage(event);
		}
	}

	@Override
	public void destroy() {
		stopListening();
		if (m_listener != null) {
			m_listener.destroy();
		}
	}

	public synchronized void add(final A3Message message) {
		m_messages.add(message);
		notifyAll();
	}

	public synchronized void addAll(final Collection<? extends A3Message> messages) {
		m_messages.addAll(messages);
		notifyAll();
	}

	public synchronized void clear() {
		m_messages.clear();
		notifyAll();
	}

	public synchronized boolean isClosed() {
		return m_closed;
	}

	/**
	 * Hands the messages, oldest first, to the processor until it takes one; a message it takes
	 * leaves the queue. Waits for messages until the wait ends, the queue closes or the processor
	 * closes.
	 *
	 * @return true when the processor took a message
	 */
	public synchronized boolean process(final Wait maxWait, final Processor processor) throws InterruptedException {
		while (true) {
			for (final java.util.Iterator<Object> messages = m_messages.iterator(); messages.hasNext();) {
				final Object message = messages.next();
				if (processor.doProcess(message)) {
					messages.remove();
					notifyAll();
					return true;
				}
			}
			final long remaining = maxWait.remaining();
			if (m_closed || processor.isClosed() || remaining <= 0) {
				return false;
			}
			wait(remaining == Long.MAX_VALUE ? 0 : remaining);
		}
	}
}
