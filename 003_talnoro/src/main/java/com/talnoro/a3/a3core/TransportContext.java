package com.talnoro.a3.a3core;

import com.talnoro.utils.throwable.GHException;

/**
 * A session with a transport, shared by the steps of a test that use it. It is prepared, opened
 * (an acceptor waits here for the peer to connect; the wait can be cancelled) and closed.
 */
public interface TransportContext {

	/** How the session is established. */
	enum Mode {
		/** Messages are sent and received over the transport's own connections. */
		MESSAGING,
		/** The session waits for a peer to connect. */
		ACCEPTOR
	}

	/** What the steps do in the session. */
	enum Usage {
		PUBLISH, SUBSCRIBE
	}

	Mode getMode();

	void addUsage(Usage usage);

	/** Gets ready to open: resources that the session needs are claimed. */
	void prepare() throws GHException;

	/** Opens the session; it is prepared first if it is not yet. */
	void open() throws GHException;

	/** @return true when the session can still be opened: it is not open, closed or cancelled */
	boolean canOpen();

	boolean isOpen();

	/** Stops an open that is waiting; the open fails. */
	void cancelOpen();

	void close() throws GHException;

	/** @return the context in which to answer the message, which arrived in this session */
	TransportContext createSpawnedContextFor(A3Message message);
}
