package com.talnoro.ghTester.commandline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.greenhat.comms.api.Message;
import com.greenhat.comms.catalog.ProjectEvent;
import com.greenhat.comms.tcp.SocketClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The agent's end of the socket of an engine that it starts (-controlledBy), as a test plays it on
 * loopback with the program's own messages.
 */
public final class TestAgent implements AutoCloseable {

	public interface Condition {
		boolean holds() throws Exception;
	}

	private final ServerSocket server;
	private final BlockingQueue<Message> received = new LinkedBlockingQueue<>();
	private Socket socket;
	private DataOutputStream out;

	public TestAgent() throws Exception {
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		server.setSoTimeout(120_000);
	}

	/** @return the -controlledBy value that names this agent and the spawn id */
	public String controlledBy(final String spawnId) {
		return "tcp://127.0.0.1:" + server.getLocalPort() + "?spawnId=" + spawnId;
	}

	/** Waits for an engine to connect with the spawn id and to tell that it has opened its project. */
	public void accept(final String spawnId) throws Exception {
		received.clear();
		socket = server.accept();
		final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		assertEquals(spawnId, in.readUTF());
		final Thread reader = new Thread(() -> {
			try {
				while (true) {
					received.add(SocketClient.readMessage(in));
				}
			} catch (Exception e) {
				// the engine has gone
			}
		});
		reader.setDaemon(true);
		reader.start();
		assertEquals(ProjectEvent.EventType.PROJECT_OPENED, next(ProjectEvent.class).getEventType());
	}

	public void send(final Message message) throws Exception {
		SocketClient.writeMessage(out, message);
	}

	/** @return the next message from the engine, which must be of the type */
	public <T extends Message> T next(final Class<T> type) throws InterruptedException {
		final Message message = received.poll(120, TimeUnit.SECONDS);
		assertInstanceOf(type, message);
		return type.cast(message);
	}

	/** Waits up to a minute for the condition. */
	public static void waitUntil(final Condition condition) throws Exception {
		for (final long end = System.currentTimeMillis() + 60_000; !condition.holds();) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(200);
		}
	}

	@Override
	public void close() throws Exception {
		if (socket != null) {
			socket.close();
		}
		server.close();
	}
}
