/*
 * Drives the engine-side SocketClient against a ServerSocket that the test runs as the agent's
 * end, over loopback. A BlockingQueue collects what the MessageReceiver sees (messages, the
 * strings "started" and "ended ...", and any reply failure), so the test thread can wait for each
 * event in order with a five-second timeout rather than sleeping. The client connects, identifies
 * itself, takes a request, replies through the sender it is given, and reports how the connection
 * ended.
 */
package com.greenhat.comms.tcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.greenhat.comms.api.Message;
import com.greenhat.comms.api.MessageReceiver;
import com.greenhat.comms.api.MessageSender;
import com.greenhat.comms.catalog.ResponseCode;
import com.greenhat.comms.catalog.RunResource;
import com.greenhat.comms.catalog.RunResourceResponse;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The engine's client against an agent's end played by the test, on loopback. */
class SocketClientTest {

	@Test
	void anEngineMessageIsReceivedAndAnsweredAndALostAgentIsReported() throws Exception {
		// Holds Object because messages, status strings and exceptions all go through it; a null
		// from poll after its timeout makes the next assertion fail instead of the test hanging.
		final BlockingQueue<Object> seen = new LinkedBlockingQueue<>();
		final MessageReceiver engine = new MessageReceiver() {
			@Override
			public void messageReceived(final Message message, final MessageSender replySender) {
				seen.add(message);
				final RunResourceResponse response = new RunResourceResponse();
				response.setCorrelationId(message.getCorrelationId());
				response.setResponseCode(ResponseCode.OK);
				response.setTaskId(7);
				try {
					replySender.sendMessage(response);
				} catch (final Exception e) {
					seen.add(e);
				}
			}

			@Override
			public void connectionStarted() {
				seen.add("started");
			}

			@Override
			public void connectionEnded(final boolean expected) {
				seen.add("ended " + expected);
			}
		};

		// Port 0 lets the system choose a free port, a backlog of 1 is enough for the single
		// client, and binding to loopback keeps the test off the network.
		try (ServerSocket agent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			final SocketClient client = new SocketClient("spawn-1", InetAddress.getLoopbackAddress(), agent.getLocalPort(), engine);
			client.start();
			try (Socket s = agent.accept()) {
				final DataInputStream in = new DataInputStream(s.getInputStream());
				final DataOutputStream out = new DataOutputStream(s.getOutputStream());
				// On connecting, the client first writes its ID in the modified UTF-8 form that
				// readUTF expects, before any message.
				assertEquals("spawn-1", in.readUTF());
				assertEquals("started", seen.poll(5, TimeUnit.SECONDS));

				final RunResource request = new RunResource("Tests/Login", "Local");
				SocketClient.writeMessage(out, request);

				final RunResource received = (RunResource) seen.poll(5, TimeUnit.SECONDS);
				assertEquals("Tests/Login", received.getResource());
				assertEquals("Local", received.getEnvironment());
				// The reply must carry the request's correlation ID, which the receiver copied
				// over, and the task ID 7 that it set.
				final RunResourceResponse reply = (RunResourceResponse) SocketClient.readMessage(in);
				assertEquals(request.getCorrelationId(), reply.getCorrelationId());
				assertEquals(ResponseCode.OK, reply.getResponseCode());
				assertEquals(7, reply.getTaskId());
			}
			// Closing the accepted socket at the end of the try block drops the connection from
			// the agent's side, which the client reports with expected false.
			assertEquals("ended false", seen.poll(5, TimeUnit.SECONDS));
			// Nothing else arrived, so sending the reply threw nothing.
			assertTrue(seen.isEmpty());
			client.stop(1000);
		}
	}

	@Test
	void stoppingTheClientEndsTheConnectionAsExpected() throws Exception {
		final BlockingQueue<Boolean> ended = new LinkedBlockingQueue<>();
		try (ServerSocket agent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			final SocketClient client = new SocketClient("spawn-2", InetAddress.getLoopbackAddress(), agent.getLocalPort(),
					new MessageReceiver() {
						@Override
						public void messageReceived(final Message message, final MessageSender replySender) {
						}

						@Override
						public void connectionStarted() {
						}

						@Override
						public void connectionEnded(final boolean expected) {
							ended.add(expected);
						}
					});
			client.start();
			try (Socket s = agent.accept()) {
				// Stopping from the client's side, allowing it 5000 to finish, is reported as an
				// expected end, unlike the drop in the first test.
				client.stop(5000);
				assertTrue(ended.poll(5, TimeUnit.SECONDS));
			}
		}
	}
}
