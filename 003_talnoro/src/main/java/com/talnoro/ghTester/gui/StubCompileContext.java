/*
 * Wraps a parent compile context and adds a received message, fixed at construction and exposed
 * through a getter.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.A3Message;

/**
 * Compile context that also carries the received A3Message.
 */
class StubCompileContext extends CompileContext {

	private final A3Message m_receivedMessage;

	public StubCompileContext(CompileContext parent, A3Message receivedMessage) {
		super(parent);
		m_receivedMessage = receivedMessage;
	}
	
	public A3Message getReceivedMessage(){
		return m_receivedMessage;
	}	
}
