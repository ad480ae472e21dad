package com.talnoro.a3.a3core;

/**
 * What a transport is told about the step that calls it: the transport context (session) of the
 * call and the credentials.
 */
public interface CallingContext extends SecurityContext {

	TransportContext getTransportContext();
}
