/*
 * Presents several member transports as a single transport. Outgoing work such as publish,
 * sendRequest, finishUpStub and getSupervisor goes to one default member, which fails over to the
 * next available member in order and then stays there. Each listener is registered on every member
 * inside a wrapper that tags incoming messages with the member they came from, so sendReply can
 * answer through that same member. Identity and comparison queries are answered by the first
 * member. A map from the caller's listener to its wrappers lets removal undo the registration on
 * each member.
 */
package com.talnoro.ghTester.cluster.runtime;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.passthrough.Supervisor;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CompositeTransport implements Transport {

	/**
	 * Lets one add and remove routine serve both plain and request listeners; each implementation
	 * below forwards to the matching pair of Transport methods.
	 */
	private static interface ListenerHandler {
		void addListener(Transport transport, CallingContext ctx, TransportListener listener, Config configuration, MessageFormatter formatter) throws GHException;
		void removeListener(Transport transport, CallingContext ctx, TransportListener listener) throws GHException;
	}

	private static final ListenerHandler MESSAGE_LISTENER_HANDLER = new ListenerHandler() {

		@Override
		public void addListener(Transport transport, CallingContext ctx, TransportListener listener, Config configuration, MessageFormatter formatter) throws GHException {
			transport.addMessageListener(ctx, listener, configuration, formatter);
		}

		@Override
		public void removeListener(Transport transport, CallingContext ctx, TransportListener listener) throws GHException {
			transport.removeMessageListener(ctx, listener);
		}
	};

	private static final ListenerHandler REQUEST_MESSAGE_LISTENER_HANDLER = new ListenerHandler() {

		@Override
		public void addListener(Transport transport, CallingContext ctx, TransportListener listener, Config configuration, MessageFormatter formatter) throws GHException {
			transport.addRequestMessageListener(ctx, listener, configuration, formatter);
		}

		@Override
		public void removeListener(Transport transport, CallingContext ctx, TransportListener listener) throws GHException {
			transport.removeRequestMessageListener(ctx, listener);
		}
	};

	/**
	 * One instance exists per member per registered listener; getTransport is how removal finds
	 * the member this wrapper was added to.
	 */
	private static class TransportDecoratedMessageListener implements TransportListener {
		private final Transport m_transport;
		private final TransportListener m_delegate;

		public TransportDecoratedMessageListener(Transport transport, TransportListener delegate) {
			m_transport = transport;
			m_delegate = delegate;
		}

		@Override
		public void destroy() {
			m_delegate.destroy();
		}

		@Override
		public void onMessage(TransportEvent event) {
			// The source member is stored on the message before delegating, so the message already
			// carries it when the delegate sees it; sendReply reads this property to pick the
			// member for the reply.
			event.getMessage().addProperty(ORIGINAL_TRANSPORT, m_transport);
			m_delegate.onMessage(event);
		}

		public Transport getTransport() {
			return this.m_transport;
		}
	}

	/**
	 * Order matters: index 0 supplies ID, type, queue semantics and listener equality, and the
	 * array needs at least one element because the constructor reads members[0].
	 */
	private final Transport[] m_members;
	private final String m_type;

	/**
	 * Position of the member last returned by X_getDefaultMember; it starts at 0 and changes only
	 * inside that synchronized method.
	 */
	private int m_defaultTransportIndex;
	private static final String ORIGINAL_TRANSPORT = "original.transport";
	/**
	 * Keyed by the caller's listener; registering the same listener again replaces its earlier
	 * list of wrappers.
	 */
	private final Map<TransportListener, List<TransportDecoratedMessageListener>> m_listeners;

	/**
	 * Refreshed only by isAvailable; it is null before that first runs and whenever at least one
	 * member was available.
	 */
	private String m_availabilityError;

	CompositeTransport(final Transport[] members) {
		this.m_members = members;
		this.m_listeners =  new ConcurrentHashMap<>();
		this.m_defaultTransportIndex = 0;
		// The type is read once here; an empty members array fails at this line with
		// ArrayIndexOutOfBoundsException.
		this.m_type = members[0].getType();
	}

	@Override
	public void addMessageListener(final CallingContext ctx, final TransportListener listener, final Config configuration, final MessageFormatter formatter) throws GHException {
		X_addMessageListener(MESSAGE_LISTENER_HANDLER, ctx, listener, configuration, formatter);
	}

	@Override
	public void addRequestMessageListener(final CallingContext ctx, final TransportListener listener, final Config configuration, final MessageFormatter formatter) throws GHException {
		X_addMessageListener(REQUEST_MESSAGE_LISTENER_HANDLER, ctx, listener, configuration, formatter);
	}

	@Override
	public TransportContext createTransportContext(final com.talnoro.a3.a3core.TransportContext.Mode mode) {
		return null;
	}

	public void delete() {
	}

	@Override
	public Config saveState(final Config factory) {
		return null;
	}

	@Override
	public boolean isAvailable() {
		// True if any member is available, and every member is polled. The stored error comes from
		// the last unavailable member in array order: with A unavailable ("x") and B unavailable
		// ("y") the result is false with error "y"; with B available instead it is true with error
		// null.
		boolean isAvailable = false;
		String availabilityError = null;
		for (final Transport t : this.m_members) {
			if(!t.isAvailable()){
				availabilityError = t.getAvailabilityError();
			}else{
				isAvailable = true;
			}
		}
		if(!isAvailable){
			m_availabilityError = availabilityError;
		}else{
			m_availabilityError = null;
		}
		return isAvailable;
	}

	@Override
	public String getAvailabilityError(){
		return m_availabilityError;
	}

	public String getDescription() {
		return null;
	}

	@Override
	public String getDisplayName() {
		return null;
	}

	@Override
	public String getID() {
		return this.m_members[0].getID();
	}

	@Override
	public String getType() {
		return this.m_type;
	}

	@Override
	public boolean hasQueueSemantics(final TransportContext ctx, final Config subscribeConfig) {
		return this.m_members[0].hasQueueSemantics(ctx, subscribeConfig);
	}

	@Override
	public boolean isTestable() {
		return false;
	}

	@Override
	public boolean messageListenersAreEqual(final TransportContext ctxA, final Config configurationA, final TransportContext ctxB, final Config configurationB) {
		return this.m_members[0].messageListenersAreEqual(ctxA, configurationA, ctxB, configurationB);
	}

	@Override
	public boolean publish(final CallingContext ctx, final A3Message message, final MessageFormatter formatter, final A3Message originalMessage) throws GHException {
		// The original message is passed on to the chosen member as null.
		return  X_getDefaultMember().publish(ctx, message, formatter, null);
	}

	public A3Message receive(final CallingContext ctx, final Config configuration, final MessageFormatter formatter, final Wait maxWait) throws GHException {
		return null;
	}

	@Override
	public void reinitialise() {
	}

	@Override
	public void removeMessageListener(final CallingContext ctx, final TransportListener listener) throws GHException {
		X_removeMessageListener(MESSAGE_LISTENER_HANDLER, ctx, listener);
	}

	@Override
	public void removeRequestMessageListener(final CallingContext ctx, final TransportListener listener) throws GHException {
		X_removeMessageListener(REQUEST_MESSAGE_LISTENER_HANDLER, ctx, listener);
	}

	@Override
	public boolean sendReply(final CallingContext ctx, final A3Message replyMessage, final A3Message receivedMessage, final MessageFormatter formatter)
			throws GHException {
		// The message must have come through one of this composite's wrapped listeners, otherwise
		// the ORIGINAL_TRANSPORT property would not be set.
		final Transport transport = (Transport) receivedMessage.getProperty(ORIGINAL_TRANSPORT);
		return transport.sendReply(ctx, replyMessage, receivedMessage, formatter);
	}

	@Override
	public boolean sendRequest(final CallingContext ctx, final A3Message message, final MessageFormatter requestFormatter, final TransportListener listener, final MessageFormatter replyFormatter, final Wait maxWait)
			throws GHException {
		return X_getDefaultMember().sendRequest(ctx, message, requestFormatter, listener, replyFormatter, maxWait);
	}

	@Override
	public void setDisplayName(final String displayName) {
	}

	public void restoreState(final Config config) throws ConfigException {
	}

	@Override
	public void setID(final String ID) {
	}

	@Override
	public void setType(final String type) {
	}

	@Override
	public boolean testTransport(final StringBuilder buffer) {
		return true;
	}

	@Override
	public void unsubscribeDurable(final String durableSubscriptionName, final String destination) throws GHException {
	}

	/**
	 * Sticky failover scan: it starts at the current default, wraps around with modulo and leaves
	 * the index on the first available member. With three members and index 2 it checks 2, 0, 1;
	 * if 0 is the first available, the index becomes 0 and later calls start there. If none is
	 * available, the index ends at 1 and the exception is thrown. Synchronization keeps concurrent
	 * callers from interleaving index updates.
	 */
	private synchronized Transport X_getDefaultMember() throws GHException {
		// Try each member once, starting from the current default
		final int start = this.m_defaultTransportIndex;
		for (int i = 0; i < this.m_members.length; i++) {
			this.m_defaultTransportIndex = (start + i) % this.m_members.length;
			final Transport t = this.m_members[this.m_defaultTransportIndex];
			if (t.isAvailable()) {
				return t;
			}
		}

		throw new GHException("None of the clustered transports are availble");
	}

	private void X_addMessageListener(final ListenerHandler listenerAdder, final CallingContext ctx, final TransportListener listener, final Config configuration, final MessageFormatter formatter) throws GHException {
		// One wrapper is created per member and registered through the given handler; the map
		// entry is written only after every member has accepted its wrapper.
		final List<TransportDecoratedMessageListener> listeners = new ArrayList<TransportDecoratedMessageListener>();
		for (final Transport t : this.m_members) {
			final TransportDecoratedMessageListener l = new TransportDecoratedMessageListener(t, listener);
			listeners.add(l);
			listenerAdder.addListener(t, ctx, l, configuration, formatter);
		}
		this.m_listeners.put(listener, listeners);
	}

	private void X_removeMessageListener(final ListenerHandler listenerRemover, final CallingContext ctx, final TransportListener listener) throws GHException {
		// The entry is removed first; for a listener that was never registered this returns null
		// and nothing else happens.
		final List<TransportDecoratedMessageListener> listeners = this.m_listeners.remove(listener);
		if (listeners != null) {
			for (final TransportDecoratedMessageListener l : listeners) {
				// Each wrapper is removed from the member it was added to, using the same wrapper
				// object that was registered.
				listenerRemover.removeListener(l.getTransport(), ctx, l);
			}
		}
	}

	@Override
	public void finishUpStub(final CallingContext context, final A3Message message, final MessageFormatter formatter) throws GHException {
		X_getDefaultMember().finishUpStub(context, message, formatter);
	}

	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3core.Transport#supportsPassThrough()
	 */
	@Override
	public PassThroughConfiguration supportsPassThrough() throws GHException {
		// The first non-null member result becomes the composite result whatever its value. Every
		// later member must report something other than NOT_SUPPORTED or DISABLED, otherwise the
		// matching exception is thrown.
		PassThroughConfiguration CompositeResult = null;
		for (final Transport member : m_members) {
			final PassThroughConfiguration result = member.supportsPassThrough();

			if (CompositeResult == null) {
				CompositeResult = result;
			} else {
				if (result.equals(PassThroughConfiguration.PASS_THROUGH_NOT_SUPPORTED)) {
					throw new GHException(GHMessages.CompositeTransport_notSupportedSPT);
				} else if (result.equals(PassThroughConfiguration.PASS_THROUGH_DISABLED)) {
					throw new GHException(GHMessages.CompositeTransport_notConfiguredSPT);
				}
			}
		}

		// No member gave a result
		if(CompositeResult == null){
			// Reached only when every member returned null.
			CompositeResult = PassThroughConfiguration.PASS_THROUGH_NOT_SUPPORTED;
		}

		return CompositeResult;
	}

	@Override
	public Supervisor getSupervisor() throws GHException {
		// Selecting the member can move the default index, as it does for publish and sendRequest.
		return X_getDefaultMember().getSupervisor();
	}

}
