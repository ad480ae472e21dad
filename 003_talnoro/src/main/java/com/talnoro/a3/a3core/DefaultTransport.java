/*
 * Keeps the identity of a transport (ID, type, display name) and a single availability error, and
 * persists the identity through saveState and restoreState. Availability depends only on that
 * error string: subclasses set it with setAvailabilityError, reinitialise clears it, and
 * isAvailable and testTransport read it. Publishing, receiving, request/reply, listener
 * registration, durable unsubscription and getSupervisor all throw a GHException naming the class,
 * ID and operation unless a subclass overrides them. The request-listener methods pass straight to
 * the plain listener methods, so a subclass that overrides only those also supports request
 * listeners.
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.passthrough.Supervisor;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;

/**
 * The base of the transports: it keeps ID, type, display name and the availability error, and
 * refuses what a transport does not support.
 */
public abstract class DefaultTransport implements Transport {

	private String m_id;
	private String m_type;
	private String m_displayName;
	private String m_availabilityError;

	@Override
	public String getID() {
		return m_id;
	}

	@Override
	public void setID(final String id) {
		m_id = id;
	}

	@Override
	public String getType() {
		return m_type;
	}

	@Override
	public void setType(final String type) {
		m_type = type;
	}

	@Override
	public String getDisplayName() {
		// The display name falls back to the ID, so a transport with only an ID still has a name
		// to show; both may be null.
		return m_displayName != null ? m_displayName : m_id;
	}

	@Override
	public void setDisplayName(final String displayName) {
		m_displayName = displayName;
	}

	@Override
	public String getDescription() {
		return getDisplayName();
	}

	/** Writes ID, type and display name. */
	@Override
	public Config saveState(final Config config) {
		// Null fields are not written, so on restoreState a key that is absent leaves the field as
		// it is rather than clearing it.
		if (m_id != null) {
			config.set("id", m_id);
		}
		if (m_type != null) {
			config.set("type", m_type);
		}
		if (m_displayName != null) {
			config.set("displayName", m_displayName);
		}
		return config;
	}

	@Override
	public void restoreState(final Config config) throws ConfigException {
		// Each default is the current field value, so a key missing from the config keeps what the
		// transport already holds.
		m_id = config.getString("id", m_id);
		m_type = config.getString("type", m_type);
		m_displayName = config.getString("displayName", m_displayName);
	}

	@Override
	public void delete() {
	}

	@Override
	public void reinitialise() {
		// Clearing the error makes isAvailable return true again until a subclass sets a new
		// error.
		m_availabilityError = null;
	}

	/** @return true unless an availability error is set */
	@Override
	public boolean isAvailable() {
		return m_availabilityError == null;
	}

	@Override
	public String getAvailabilityError() {
		return m_availabilityError;
	}

	protected void setAvailabilityError(final String error) {
		m_availabilityError = error;
	}

	@Override
	public boolean isTestable() {
		return true;
	}

	/** Writes whether the transport is available, and why not; true when it is. */
	@Override
	public boolean testTransport(final StringBuilder buffer) {
		final boolean available = isAvailable();
		// Example: ID "q1", no display name and error "no broker" appends "q1 is not available: no
		// broker" and returns false.
		buffer.append(getDisplayName()).append(available ? " is available" : " is not available: " + getAvailabilityError());
		return available;
	}

	/**
	 * @return none: the transport has no connections of its own for a peer to open, so its steps
	 *         (and a stub's acceptor) subscribe to its messages
	 */
	@Override
	public TransportContext createTransportContext(final TransportContext.Mode mode) {
		return null;
	}

	@Override
	public boolean hasQueueSemantics(final TransportContext context, final Config subscribeConfig) {
		return false;
	}

	/** @return true when both configurations are equal, parameter by parameter */
	@Override
	public boolean messageListenersAreEqual(final TransportContext contextA, final Config configurationA, final TransportContext contextB,
			final Config configurationB) {
		// Two null configurations count as equal, while one null and one non-null do not;
		// otherwise the parameter collections are compared.
		if (configurationA == null || configurationB == null) {
			return configurationA == configurationB;
		}
		return configurationA.getParameters().equals(configurationB.getParameters());
	}

	@Override
	public boolean publish(final CallingContext context, final A3Message message, final MessageFormatter formatter, final A3Message trigger)
			throws GHException {
		throw unsupported("publish");
	}

	@Override
	public A3Message receive(final CallingContext context, final Config configuration, final MessageFormatter formatter, final Wait maxWait)
			throws GHException, InterruptedException {
		throw unsupported("receive");
	}

	@Override
	public boolean sendRequest(final CallingContext context, final A3Message message, final MessageFormatter requestFormatter,
			final TransportListener listener, final MessageFormatter replyFormatter, final Wait maxWait) throws GHException {
		throw unsupported("sendRequest");
	}

	@Override
	public boolean sendReply(final CallingContext context, final A3Message replyMessage, final A3Message receivedMessage,
			final MessageFormatter formatter) throws GHException {
		throw unsupported("sendReply");
	}

	@Override
	public void addMessageListener(final CallingContext context, final TransportListener listener, final Config configuration,
			final MessageFormatter formatter) throws GHException {
		throw unsupported("addMessageListener");
	}

	@Override
	public void removeMessageListener(final CallingContext context, final TransportListener listener) throws GHException {
		// Removing only destroys the listener, because this base class keeps no registry of
		// listeners to take it out of.
		listener.destroy();
	}

	@Override
	public void addRequestMessageListener(final CallingContext context, final TransportListener listener, final Config configuration,
			final MessageFormatter formatter) throws GHException {
		// Request listeners take the same path as ordinary ones, so the default throws the same
		// unsupported error for addMessageListener.
		addMessageListener(context, listener, configuration, formatter);
	}

	@Override
	public void removeRequestMessageListener(final CallingContext context, final TransportListener listener) throws GHException {
		removeMessageListener(context, listener);
	}

	@Override
	public void unsubscribeDurable(final String durableSubscriptionName, final String destination) throws GHException {
		throw unsupported("unsubscribeDurable");
	}

	@Override
	public void finishUpStub(final CallingContext context, final A3Message message, final MessageFormatter formatter) throws GHException {
	}

	@Override
	public PassThroughConfiguration supportsPassThrough() throws GHException {
		return PassThroughConfiguration.PASS_THROUGH_NOT_SUPPORTED;
	}

	@Override
	public Supervisor getSupervisor() throws GHException {
		throw unsupported("getSupervisor");
	}

	private GHException unsupported(final String operation) {
		// Example: a subclass MyTransport with ID "t1" gives "MyTransport (t1) does not support
		// publish"; the ID shows as null when unset.
		return new GHException(getClass().getSimpleName() + " (" + getID() + ") does not support " + operation);
	}
}
