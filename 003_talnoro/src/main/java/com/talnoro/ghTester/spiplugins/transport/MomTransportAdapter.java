/*
 * Adapts a pluggable message-oriented transport implementation to the host's DefaultTransport
 * contract. isAvailable creates and opens one shared connection under connectionLock, and delete
 * closes it; publish, sendRequest, sendReply, receive and the marshalling helpers all go through
 * that connection, so isAvailable must have succeeded before they are called. Outgoing messages
 * are marshalled from the first body field's value. Incoming ones are rebuilt into an A3Message
 * carrying any reply data as a property, which sendReply later reads back. A request canceller is
 * kept per listener so removeMessageListener can cancel a pending request.
 */
package com.talnoro.ghTester.spiplugins.transport;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.DefaultTransport;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.utils.Wait;
import com.talnoro.utils.net.TestConnectionDiagnosticTool;
import com.talnoro.utils.throwable.GHException;
import com.ibm.rational.rit.spi.transport.ConnectionFactory;
import com.ibm.rational.rit.spi.transport.MomTransport;
import com.ibm.rational.rit.spi.transport.SpiConnection;
import com.ibm.rational.rit.spi.transport.SpiMessage;
import com.ibm.rational.rit.spi.transport.SpiReceiver;
import com.ibm.rational.rit.spi.transport.SpiReplyData;
import com.ibm.rational.rit.spi.transport.SpiReplyListener;
import com.ibm.rational.rit.spi.transport.SpiRequestCanceller;
import com.ibm.rational.rit.spi.transport.SpiTransportException;
import com.ibm.rational.rit.spi.transport.SubscribeType;
import com.ibm.rational.rit.spi.transport.preferences.Properties;

import java.util.IdentityHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MomTransportAdapter extends DefaultTransport {

    /**
     * Passed as the transport type of every TransportEvent built for a reply.
     */
    private final String type;

    /**
     * Turned into Properties each time a connection factory is built, and again to find the host
     * for diagnostics.
     */
    private final Config transportConfig;

    private final MomTransport transportImpl;

    /**
     * Null until isAvailable creates and opens a connection, and set back to null by delete; both
     * paths hold connectionLock.
     */
    private SpiConnection connection;

    private final Object connectionLock = new Object();

    public MomTransportAdapter(String type, MomTransport impl, SimpleXMLConfig transportConfig) {
        this.transportConfig = transportConfig;
        this.transportImpl = impl;
        this.type = type;
    }

    /**
     * Creates a throwaway connection without opening it; on success it returns true at once and
     * the finally block still closes it. On failure it appends the implementation class name, the
     * exception message and the cause's message, each on its own line, then appends diagnostics
     * and returns false.
     */
    @Override
    public boolean testTransport(StringBuilder sb) {
        SpiConnection conn = null;
        try {
            conn = createConnection();
            return true;
        } catch (SpiTransportException ste) {
            sb.append(new StringBuilder().append("Could not create Connection using: ").append(transportImpl.getClass().getName()).toString()); //$NON-NLS-1$
            sb.append('\n');

            sb.append(ste.getMessage());
            if (ste.getCause() != null) {
                sb.append('\n');
                sb.append(ste.getCause().getMessage());
            }

        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (SpiTransportException e) {
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Failed to close connection after test", e); //$NON-NLS-1$
                }
            }
        }
        // Reached only on failure, because the try block returns on success.
        TestConnectionDiagnosticTool.carryOutDiagnostics(transportImpl.getHostFromConfig(ConfigToProperties.create(transportConfig)), sb);
        return false;
    }

    @Override
    public boolean isAvailable() {
        // Checks the inherited availability first, so an unavailable transport never attempts a
        // connection.
        if (!super.isAvailable()) {
            return false;
        }

        synchronized (connectionLock) {
            // An existing connection is reused, so repeated calls do not reconnect.
            if (connection != null) {
                return true;
            }

            try {
                connection = createConnection();
            } catch (SpiTransportException ste) {
                setAvailabilityError(new StringBuilder("Failed to create connection: ").append(ste.getMessage()).toString()); //$NON-NLS-1$
                return false;
            }

            try {
                connection.open();
            } catch (SpiTransportException ste) {
                // Cleared so a later call starts over rather than returning true for a connection
                // that never opened.
                connection = null;
                setAvailabilityError(new StringBuilder("Failed to open connection: ").append(ste.getMessage()).toString()); //$NON-NLS-1$
                return false;
            }

            return true;
        }
    }

    @Override
    public boolean hasQueueSemantics(TransportContext context, Config subscribeConfig) {
        // The answer comes from the implementation: only the RECEIVER subscribe type for this
        // subscribe config counts as queue semantics.
        if (connection.getSubscribeType(ConfigToProperties.create(subscribeConfig)) == SubscribeType.RECEIVER) {
            return true;
        }
        return false;
    }

    /**
     * Keys on listener identity, not equals; a second request with the same listener replaces the
     * earlier canceller.
     */
    private final IdentityHashMap<TransportListener, SpiRequestCanceller> requestListeners = new IdentityHashMap<TransportListener, SpiRequestCanceller>();

    @Override
    public void removeMessageListener(CallingContext context, TransportListener listener) throws GHException {
        SpiRequestCanceller canceller;
        // The canceller is removed under the map lock but cancelled outside it.
        synchronized (requestListeners) {
            canceller = requestListeners.remove(listener);
        }

        if (canceller != null) {
            canceller.cancel();
        }
    }

    @Override
    public boolean sendRequest(CallingContext context, A3Message message, MessageFormatter requestFormatter, TransportListener listener, MessageFormatter replyFormatter,
                    Wait maxWait) throws GHException {
        try {
            // Publish properties come from the message, and the body is marshalled before the lock
            // is taken.
            final Properties publishProperties = A3MessageToProperties.create(message);
            final SpiMessage msg = compileSpiMessage(message);

            // Sending and recording the canceller share the lock, so removeMessageListener cannot
            // run between them for this map.
            synchronized (requestListeners) {
                final SpiReplyListener replyListener = new ReplyListenerAdapter(listener);
                final SpiRequestCanceller requestCanceller = connection.sendRequest(publishProperties, msg, replyListener);

                requestListeners.put(listener, requestCanceller);
            }

            return true;
        } catch (SpiTransportException ste) {
            throw new GHException(ste.getMessage(), ste);
        }
    }

    /**
     * Converts each SPI reply into an A3Message and forwards it as a TransportEvent, with this
     * adapter as the source and the adapter's transport type.
     */
    private class ReplyListenerAdapter implements SpiReplyListener {
        private final TransportListener listener;

        private ReplyListenerAdapter(final TransportListener listener) {
            this.listener = listener;
        }

        @Override
        public void onMessage(final SpiMessage message) {
            final A3Message msg = decompileSpiMessage(message);
            listener.onMessage(new TransportEvent(this, msg, type));
        }
    }

    @Override
    public A3Message receive(CallingContext context, Config configuration, MessageFormatter formatter, Wait waitMax) throws GHException {
        final SpiReceiver receiver = getReceiver(configuration);

        // Registers a cancel action so that cancelling the wait also cancels a receiver blocked in
        // get or poll.
        waitMax.pushCancelAction(new Runnable() {
            @Override
            public void run() {
                receiver.cancel();
            }
        });

        SpiMessage msg = null;
        try {
            // An unbounded wait blocks in get; otherwise poll waits only for the time left on
            // waitMax.
            if (waitMax.isForever()) {
                msg = receiver.get();
            } else {
                msg = receiver.poll(waitMax.remaining());
            }
        } catch (InterruptedException ie) {
            throw new GHException("Interrupted while waiting for a message", ie); //$NON-NLS-1$
        } finally {
            // Release runs on every path, including interruption and timeout.
            receiver.release();
        }

        if (msg != null) {
            return decompileSpiMessage(msg);
        }

        // Null means no message arrived within the wait.
        return null;
    }

    private SpiReceiver getReceiver(Config configuration) throws GHException {
        try {
            return connection.getReceiver(ConfigToProperties.create(configuration));
        } catch (SpiTransportException e) {
            throw new GHException(new StringBuilder().append("Failed to create Receiver: ").append(e.getMessage()).toString(), e); //$NON-NLS-1$
        }
    }

    @Override
    public boolean publish(CallingContext context, A3Message message, MessageFormatter formatter, A3Message trigger) throws GHException {
        SpiMessage spiMessage = compileSpiMessage(message);
        try {
            connection.publish(A3MessageToProperties.create(message), spiMessage);
            return true;
        } catch (SpiTransportException ste) {
            throw new GHException(new StringBuilder().append("Failed to publish message: ").append(ste.getMessage()).toString(), ste); //$NON-NLS-1$
        }
    }

    @Override
    public boolean sendReply(CallingContext context, A3Message replyMessage, A3Message receivedMessage, MessageFormatter formatter) throws GHException {
        final SpiReplyData replyData = (SpiReplyData) receivedMessage.getProperty("momTransportAdapter.replydata"); //$NON-NLS-1$
        SpiMessage spiMessage = compileSpiMessage(replyMessage);
        try {
            connection.sendReply(replyData, spiMessage);
            return true;
        } catch (SpiTransportException ste) {
            throw new GHException(new StringBuilder().append("Failed to send reply: ").append(ste.getMessage()).toString(), ste); //$NON-NLS-1$
        }
    }

    private SpiConnection createConnection() throws SpiTransportException {
        return createConnectionFactory().createConnection();
    }

    private ConnectionFactory createConnectionFactory() {
        return transportImpl.createConnectionFactory(ConfigToProperties.create(transportConfig));
    }

    /**
     * Closes under the lock, printing any close failure, and always clears the field so the next
     * isAvailable call builds a new connection.
     */
    public void delete() {
        synchronized (connectionLock) {
            // the connection is only created once the transport has been made available
            if (connection != null) {
                try {
                    connection.close();
                } catch (SpiTransportException ste) {
                    ste.printStackTrace();
                }
            }
            connection = null;
        }
    }

    private SpiMessage compileSpiMessage(A3Message message) {
        // Only the value of the first body field is marshalled; any other fields are ignored.
        return connection.getMessageMarshaller().buildMessage(message.getBody().get(0).getValue());
    }

    /**
     * The marshaller's tree becomes the body: a String goes into an unnamed field, a byte[] into a
     * field named "data", and any other type leaves the body empty. The header is always an empty
     * DefaultMessage.
     */
    private A3Message decompileSpiMessage(SpiMessage msg) {
        final Object received = connection.getMessageMarshaller().buildTree(msg);
        final DefaultMessage body = new DefaultMessage();
        if (received instanceof String) {
            body.add(new MessageField("", received)); //$NON-NLS-1$
        } else if (received instanceof byte[]) {
            body.add(new MessageField("data", received)); //$NON-NLS-1$
        }

        A3Message ret = new A3Message(new DefaultMessage(), body);
        // Reply data is attached only when the implementation extracts some, so sendReply can
        // address the response.
        SpiReplyData replyData = connection.extractReplyData(msg);
        if (replyData != null) {
            ret.addProperty("momTransportAdapter.replydata", replyData); //$NON-NLS-1$
        }
        return ret;
    }
}
