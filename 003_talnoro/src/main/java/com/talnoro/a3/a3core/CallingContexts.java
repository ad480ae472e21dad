/*
 * Builds calling contexts as anonymous objects that hold only the transport context and the
 * security token. Each overload that takes a log, endpoint details or an execution ID hands its
 * arguments to the three-argument form, and that form keeps only the context and the token.
 */
package com.talnoro.a3.a3core;

import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.ibm.rational.rit.spi.common.util.Log;

/**
 * Creates calling contexts. The log, endpoint details and server execution ID that steps pass are
 * not read by any transport.
 */
public final class CallingContexts {

	private CallingContexts() {
	}

	public static CallingContext of(final TransportContext context) {
		// With only a transport context given, the returned context reports a null security token.
		return of(context, null, null);
	}

	public static CallingContext of(final TransportContext context, final Log log, final ObjectCommunicatorImpl.SecurityToken token,
			final String[] endpointDetails) {
		return of(context, log, token);
	}

	public static CallingContext of(final TransportContext context, final Log log, final ObjectCommunicatorImpl.SecurityToken token,
			final String[] endpointDetails, final String serverExecutionId) {
		return of(context, log, token);
	}

	public static CallingContext of(final TransportContext context, final Log log, final ObjectCommunicatorImpl.SecurityToken token) {
		// The context is fixed when it is created: each getter returns the argument captured here.
		return new CallingContext() {
			@Override
			public TransportContext getTransportContext() {
				return context;
			}

			@Override
			public ObjectCommunicatorImpl.SecurityToken getSecurityToken() {
				return token;
			}
		};
	}
}
