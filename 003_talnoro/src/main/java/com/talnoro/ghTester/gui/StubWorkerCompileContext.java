package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.A3Message;

/**
 * This child compile context also carries the message received by the stub.
 */
public class StubWorkerCompileContext extends CompileContext {
	private final A3Message receivedMessage;

	public StubWorkerCompileContext(CompileContext parent, A3Message receivedMessage) {
		super(parent);
		this.receivedMessage = receivedMessage;
	}

	/**
	 * @return the message that came in to the stub route
	 */
	public A3Message getReceivedMessage() {
		return receivedMessage;
	}

}
