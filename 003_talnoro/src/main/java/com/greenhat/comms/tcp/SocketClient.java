package com.greenhat.comms.tcp;

import com.greenhat.comms.api.Message;
import com.greenhat.comms.api.MessageProcessingException;
import com.greenhat.comms.api.MessageReceiver;
import com.greenhat.comms.api.MessageSender;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The engine's end of its connection to the agent that started it. It connects to the agent,
 * names itself with the spawn id the agent gave it, then hands each message that arrives to its
 * receiver on a reader thread and sends messages back on the same connection.
 * <p>
 * On the wire, the spawn id is sent first (modified UTF-8), then each message is a frame: its
 * length as a 4-byte int, then the message in Java serialisation.
 */
public class SocketClient implements MessageSender {

	private static final Logger LOGGER = Logger.getLogger(SocketClient.class.getName());

	private final String spawnId;
	private final InetAddress address;
	private final int port;
	private final MessageReceiver receiver;

	private Socket socket;
	private DataOutputStream out;
	private Thread reader;
	private volatile boolean stopping;

	public SocketClient(final String spawnId, final InetAddress address, final int port, final MessageReceiver receiver) {
		this.spawnId = spawnId;
		this.address = address;
		this.port = port;
		this.receiver = receiver;
	}

	/** Connects to the agent, names this engine and starts reading the agent's messages. */
	public synchronized void start() throws IOException {
		socket = new Socket(address, port);
		socket.setTcpNoDelay(true);
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		out.writeUTF(spawnId);
		out.flush();
		final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		receiver.connectionStarted();
		reader = new Thread(() -> read(in), "SocketClient-" + spawnId);
		reader.setDaemon(true);
		reader.start();
	}

	private void read(final DataInputStream in) {
		try {
			while (true) {
				final Message message;
				try {
					message = readMessage(in);
				} catch (final MessageProcessingException e) {
					LOGGER.log(Level.SEVERE, "Unreadable message from agent", e);
					continue;
				}
				receiver.messageReceived(message, this);
			}
		} catch (final IOException e) {
			if (!stopping && !(e instanceof EOFException)) {
				LOGGER.log(Level.FINE, "Connection to agent lost", e);
			}
		}
		receiver.connectionEnded(stopping);
	}

	@Override
	public void sendMessage(final Message message) throws IOException, MessageProcessingException {
		final DataOutputStream o;
		synchronized (this) {
			o = out;
		}
		if (o == null) {
			throw new IOException("Not connected");
		}
		writeMessage(o, message);
	}

	/** Closes the connection and waits up to the timeout for the reader thread to end. */
	public void stop(final long timeoutMillis) throws IOException {
		final Thread r;
		synchronized (this) {
			if (socket == null) {
				return;
			}
			stopping = true;
			r = reader;
			socket.close();
			socket = null;
			out = null;
		}
		try {
			r.join(timeoutMillis);
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Writes one message frame; the agent's end of the connection uses it too. */
	public static void writeMessage(final DataOutputStream out, final Message message) throws IOException, MessageProcessingException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream o = new ObjectOutputStream(bytes)) {
			o.writeObject(message);
		} catch (final IOException e) {
			throw new MessageProcessingException("Cannot serialise " + message, e);
		}
		synchronized (out) {
			out.writeInt(bytes.size());
			bytes.writeTo(out);
			out.flush();
		}
	}

	/** Reads one message frame; the agent's end of the connection uses it too. */
	public static Message readMessage(final DataInputStream in) throws IOException, MessageProcessingException {
		final byte[] frame = new byte[in.readInt()];
		in.readFully(frame);
		try (ObjectInputStream o = new ObjectInputStream(new ByteArrayInputStream(frame))) {
			return (Message) o.readObject();
		} catch (final ClassNotFoundException | ClassCastException | IOException e) {
			throw new MessageProcessingException("Cannot read message", e);
		}
	}
}
