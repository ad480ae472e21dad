package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.passthrough.Supervisor;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;

/**
 * A physical transport (a queue manager, an SAP system, an HTTP server, ...): it publishes,
 * receives and replies to messages, and hands the messages it receives to its listeners. A
 * {@link TransportTemplate} creates it from its saved configuration.
 */
public interface Transport {

	/** Whether a stub on the transport can pass messages it does not answer on to the real service. */
	enum PassThroughConfiguration {
		PASS_THROUGH_ENABLED, PASS_THROUGH_DISABLED, PASS_THROUGH_NOT_SUPPORTED
	}

	String getID();

	void setID(String id);

	String getType();

	void setType(String type);

	String getDisplayName();

	void setDisplayName(String displayName);

	String getDescription();

	Config saveState(Config config);

	void restoreState(Config config) throws ConfigException;

	/** Releases what the transport holds; it is not used afterwards. */
	void delete();

	/** Drops connections and cached state, so that the next use starts afresh. */
	void reinitialise();

	boolean isAvailable();

	/** @return why the transport is not available, or null */
	String getAvailabilityError();

	boolean isTestable();

	/** Tries the connection and writes what it found in the buffer; true when it works. */
	boolean testTransport(StringBuilder buffer);

	TransportContext createTransportContext(TransportContext.Mode mode);

	/** @return true when the subscription shares its messages with others (each message reaches one) */
	boolean hasQueueSemantics(TransportContext context, Config subscribeConfig);

	/** @return true when the two subscriptions would receive the same messages */
	boolean messageListenersAreEqual(TransportContext contextA, Config configurationA, TransportContext contextB, Config configurationB);

	/** @param trigger the message this one answers or follows, or null */
	boolean publish(CallingContext context, A3Message message, MessageFormatter formatter, A3Message trigger) throws GHException;

	/** @return the next message that the configuration selects, or null when none came in time */
	A3Message receive(CallingContext context, Config configuration, MessageFormatter formatter, Wait maxWait) throws GHException, InterruptedException;

	/** Sends the request; the reply (or its absence) reaches the listener. */
	boolean sendRequest(CallingContext context, A3Message message, MessageFormatter requestFormatter, TransportListener listener,
			MessageFormatter replyFormatter, Wait maxWait) throws GHException;

	boolean sendReply(CallingContext context, A3Message replyMessage, A3Message receivedMessage, MessageFormatter formatter) throws GHException;

	void addMessageListener(CallingContext context, TransportListener listener, Config configuration, MessageFormatter formatter) throws GHException;

	void removeMessageListener(CallingContext context, TransportListener listener) throws GHException;

	/** Like {@link #addMessageListener}, for requests that a stub answers. */
	void addRequestMessageListener(CallingContext context, TransportListener listener, Config configuration, MessageFormatter formatter)
			throws GHException;

	void removeRequestMessageListener(CallingContext context, TransportListener listener) throws GHException;

	void unsubscribeDurable(String durableSubscriptionName, String destination) throws GHException;

	/** Called by a stub once it has dealt with the message. */
	void finishUpStub(CallingContext context, A3Message message, MessageFormatter formatter) throws GHException;

	PassThroughConfiguration supportsPassThrough() throws GHException;

	/** @return what passes messages through to the real service */
	Supervisor getSupervisor() throws GHException;
}
