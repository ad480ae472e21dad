package com.talnoro.passthrough;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.utils.throwable.GHException;

/** A transport that can pass a request it received on to the live system. */
public interface Supervisor {

	/** Passes the message on; with null properties the request is passed on but no reply is sent back. */
	void passThrough(CallingContext context, A3Message message, MessageFormatter messageFormatter, PassThroughProperties properties) throws GHException;
}
