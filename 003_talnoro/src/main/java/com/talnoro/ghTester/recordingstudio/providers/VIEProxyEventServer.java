/*
 * Runs a single HTTP server, built on Netty, that accepts serialized recorded events and routes
 * each one by its X-GH-ActivityID header values to callbacks registered per activity id. The
 * listening port comes from a system property or environment variable read at class load, and the
 * socket is bound when the singleton is first requested. Events for an id with no callback are
 * buffered and replayed once addListener registers one. If nothing registers within the expiry,
 * the buffer is dropped and later events for that id get a 404. A callback may set an outcome on
 * the shared EventController, and the first outcome becomes the HTTP reply body together with an
 * X-GH-Action header.
 */
package com.talnoro.ghTester.recordingstudio.providers;

import static io.netty.handler.codec.http.HttpHeaderNames.CONNECTION;
import static io.netty.handler.codec.http.HttpHeaderNames.CONTENT_TYPE;
import static io.netty.handler.codec.http.HttpVersion.HTTP_1_1;

import com.talnoro.a3.a3core.FixedPort;
import com.talnoro.a3.a3core.FuturePort;
import com.talnoro.a3.a3core.NamedFixedPort;
import com.talnoro.a3.a3core.Port;
import com.talnoro.eventmonitor.EventController;
import com.talnoro.eventmonitor.EventController.Outcome;
import com.talnoro.eventmonitor.EventControllers;
import com.talnoro.ghTester.commandline.container.StubInfoServer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.EphemeralPortRange;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.net.IDNUtils;
import com.greenhat.vie.comms.proxy.Proxy;
import com.greenhat.vie.comms.proxy.util.ProxySerializationHelpers;
import com.greenhat.vie.comms.util.InvalidObjectException;
import com.greenhat.vie.comms.util.SerialisationHelper;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelException;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpContentCompressor;
import io.netty.handler.codec.http.HttpContentDecompressor;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.util.ReferenceCountUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class VIEProxyEventServer implements EventServer {
    /**
     * Holder idiom: the JVM creates the instance, and so binds the socket, on the first
     * getInstance call. A bind failure surfaces as an exception from class initialization.
     */
    private static class InstanceHolder {
        static final VIEProxyEventServer instance = new VIEProxyEventServer();
    }

    /**
     * Thread count of the one event loop group, which serves both the accepting channel and every
     * connection.
     */
    private static final int WORKER_COUNT = 4;

    /**
     * The constructor binds to this port's number only when it is a FixedPort. Otherwise it binds
     * to a port chosen from the ephemeral range.
     */
    public static final Port EXPOSE_DOCKER_PORT;

    /**
     * Assigned at the end of the static block. Code in that block that runs earlier calls
     * Logger.getLogger directly, because a static final field cannot be read before it is
     * assigned.
     */
    private static final Logger logger;

    public static VIEProxyEventServer getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The configured bind address string if it resolved, otherwise the local host's address. This
     * is the host reported by getHost, not necessarily the resolved form.
     */
    private final String host;
    /**
     * Taken from the bound channel, so it is the real port even when an ephemeral one was picked.
     */
    private final int port;

    private final ServerBootstrap bootstrap;

    /**
     * Concurrent map, so presentEvent can read it without the lock. Writes in addListener happen
     * under bufferLock's write lock.
     */
    private final Map<String, Callback> handlers =
            new ConcurrentHashMap<String, Callback>();
    private final SerialisationHelper<Proxy.RecordedEvent> serialisationHelper;
    /**
     * Ids whose buffered events expired with no listener. Events naming them are rejected with 404
     * until addListener registers that id again.
     */
    private final Set<String> timedOutIds = new CopyOnWriteArraySet<String>();
    /**
     * One background thread runs every buffer-expiry task.
     */
    private final Timer timer = new Timer();

    static {
        // Derives the environment variable name GREENHAT_VIE_SERVER_PORT. Locale.US keeps the
        // upper-casing independent of the default locale.
        String env = "greenhat.vie.server.port".toUpperCase(Locale.US).replace('.', '_');
        // The system property wins, and the environment variable is only its default.
        String vieEnvPort = System.getProperty("greenhat.vie.server.port",
                System.getenv(env));
        // Zero means no usable configured port: absent, blank or unparsable values, as well as
        // non-positive numbers, all lead to the FuturePort branch below.
        int port = 0;
        if (StringUtils.isNotBlank(vieEnvPort)) {
            try {
                port = Integer.parseInt(vieEnvPort);
            } catch (NumberFormatException e) {
                Logger.getLogger(VIEProxyEventServer.class.getName()).log(Level.SEVERE,
                        GHMessages.VIEProxyEventServer_cannotParsePort, e);
            }
        }

        // A configured port is used as is, unless it clashes with the stub info server's port.
        EXPOSE_DOCKER_PORT = port > 0 && port != StubInfoServer.DEFAULT_PORT ?
                new NamedFixedPort(Port.IpProtocol.TCP, port, env) :
                new FuturePort(Port.IpProtocol.TCP, 8432, env);
        logger = Logger.getLogger(VIEProxyEventServer.class.getName());
    }

    /**
     * Only the write lock is ever taken. It serializes flushing in addListener, buffering in
     * presentEvent and expiry in the timer task, so no event can be buffered after its listener
     * has already drained the buffer.
     */
    private final ReentrantReadWriteLock bufferLock = new ReentrantReadWriteLock();
    /**
     * A plain HashMap, touched only while bufferLock's write lock is held.
     */
    private final Map<String, List<BufferedEvent>> bufferedEventsByActivityId =
            new HashMap<String, List<BufferedEvent>>();
    /**
     * Thread factory that names the worker threads and logs any exception that escapes a worker
     * instead of losing it.
     */
    private final EventLoopGroup group = new NioEventLoopGroup(WORKER_COUNT, (Runnable r) -> {
        Thread nt = new Thread(r);
        nt.setName("VIEEventServer-Worker");
        nt.setUncaughtExceptionHandler(
                (Thread t, Throwable e1) -> {
                    Logger.getLogger(VIEProxyEventServer.class.getName()).log(Level.SEVERE, e1.getMessage(), e1);
                });
        return nt;
    });

    /**
     * Builds the per-connection pipeline first, then binds. Construction fails with a
     * ChannelException if the bind fails.
     */
    private VIEProxyEventServer() {
        this.bootstrap = new ServerBootstrap();
        this.serialisationHelper = new ProxySerializationHelpers.RecordedEventSerializer();
        bootstrap.group(group)
            .channel(NioServerSocketChannel.class)
            .childHandler(new ChannelInitializer<SocketChannel>() {
                    // Runs once for each accepted connection, so each connection gets its own
                    // ProxyEventRequestHandler. The decompressor inflates request bodies before
                    // aggregation, and the compressor encodes replies according to the client's
                    // Accept-Encoding.
                    protected void initChannel(SocketChannel ch) throws Exception {
                    ch.pipeline().addLast(
                            // Note that the ContentCompressor and
                            // ContentDecompressor should come before our
                            // RequestHandler.
                            new HttpServerCodec(),
                            new HttpContentDecompressor(),
                            new HttpContentCompressor(),
                            // Collate the messages from VIE to ensure we have
                            // whole messages to work with.
                            new HttpObjectAggregator(Integer.MAX_VALUE),
                            new ProxyEventRequestHandler());
                }
            });
        int candidatePort = 0;
        if (EXPOSE_DOCKER_PORT instanceof FixedPort) {
            candidatePort = ((FixedPort) EXPOSE_DOCKER_PORT).getNumber();
        }

        Channel channel;

        // A configured address that cannot be resolved leaves bindAddress null. Binding then uses
        // the wildcard address, and the reported host falls back to the local host address.
        InetAddress bindAddress = null;
        String address = getConfiguredBindAddress();
        if (address != null) {
            bindAddress = toInetAddress(address);
        }
        if (bindAddress == null) {
            address = getDefaultHost();
        }

        if (candidatePort == 0) {
            try {
                // bootstrapBind is handed in as the bind attempt. Any exception that escapes the
                // range search is wrapped in ChannelException and aborts construction.
                channel = EphemeralPortRange.bindToPortInRange(bindAddress, this::bootstrapBind);
            } catch (Exception e) {
                throw new ChannelException(e);
            }
        } else {
            try {
                // sync() blocks until the bind completes and rethrows its failure.
                channel = bootstrap.bind(bindAddress, candidatePort).sync().channel();
            } catch (InterruptedException e) {
                // Restores the interrupt flag before failing, so callers up the stack still see
                // the interrupt.
                Thread.currentThread().interrupt();
                throw new ChannelException(e);
            }
        }
        this.host = address;
        this.port = ((InetSocketAddress) channel.localAddress()).getPort();
    }

    /**
     * Unwraps a ChannelException whose cause is an IOException, such as a port already in use, so
     * the caller sees a plain IOException. Other ChannelExceptions pass through unchanged, and an
     * interrupt becomes an IOException with the flag restored.
     */
    private Channel bootstrapBind(SocketAddress localAddress) throws IOException {
        try {
            return bootstrap.bind(localAddress).sync().channel();
        } catch (ChannelException e) {
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw e;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    /**
     * Reads the bind address from a system property. The value is trimmed, and an absent or
     * whitespace-only value gives null.
     */
    public static String getConfiguredBindAddress() {
        String address = System.getProperty("greenhat.vie.server.bindaddress", "").trim();
        if (address.length() == 0) {
            return null;
        }
        return address;
    }

    private static InetAddress toInetAddress(String address) {
        try {
            // Converts internationalized host names to their ASCII form before DNS lookup. An
            // unresolvable name is logged and yields null.
            return InetAddress.getByName(IDNUtils.encodeHost(address));
        } catch (UnknownHostException e) {
            logger.log(Level.INFO, GHMessages.VIEProxyEventServer_cannotResolveBindAddress);
            logger.log(Level.FINEST, "Caught exception.", e);
            return null;
        }
    }

    private static String getDefaultHost() {
        try {
            // Any failure falls back to the IPv4 loopback literal.
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            logger.log(Level.SEVERE, GHMessages.VIEProxyEventServer_cannotResolveLocalhost);
            return "127.0.0.1";
        }
    }

    @Override
    public String getHost() {
        return this.host;
    }

    @Override
    public int getPort() {
        return port;
    }

    /**
     * If the specified activityId matches an expected
     * <code>X-GH-ActivityID</code> header that has been seen, then eventReceived
     * will be called for any events received with that activity id.
     *
     * @param activityId
     *            the activity id
     * @param handler
     *            a handler.
     */
    @Override
    public void addListener(final String activityId, Callback handler) {
        // Drains buffered events and registers the handler inside the same write-locked section.
        // This prevents a concurrent request or the expiry task from slipping an event in between
        // the two steps. Replayed events are delivered on the caller's thread, in arrival order,
        // while the lock is held. Registering again with the same id replaces the earlier handler.
        // Clearing timedOutIds lets later events for the id through instead of getting a 404.
        WriteLock lock = bufferLock.writeLock();
        lock.lock();
        try {
            handleBufferedEvents(activityId, handler);
        } finally {
            handlers.put(activityId, handler);
            timedOutIds.remove(activityId);
            lock.unlock();
        }
    }

    /**
     * Hands any buffered events for the activity to the handler.
     *
     * @param activityId the activity identifier.
     * @param handler    the handler for buffered events.
     */
    private void handleBufferedEvents(final String activityId, Callback handler) {
        // Removing the list ensures each buffered event is replayed at most once.
        List<BufferedEvent> bufferedEvents = bufferedEventsByActivityId.remove(activityId);
        if (bufferedEvents == null) {
            return;
        }

        bufferedEvents.forEach(bufferedEvent ->
            {
                try {
                    // Passes the NONE controller because the HTTP reply for a buffered event has
                    // already been sent, so there is no reply an outcome could affect.
                    handler.eventReceived(
                            EventControllers.NONE,
                            bufferedEvent.source,
                            bufferedEvent.correlationId,
                            bufferedEvent.properties,
                            bufferedEvent.event);
                }
                catch (Exception e)
                {
                    // A failing callback is logged and the remaining buffered events are still
                    // delivered.
                    logger.log(Level.WARNING, e,
                            () -> "Callback failed presenting message for activityId: " + activityId);
                }
            }
        );
    }

    /**
     * Removes the listener registered for the specified activity id.
     *
     * @param activityId
     *            the activity id
     * @return true if a listener was registered.
     */
    @Override
    public boolean removeListener(String activityId) {
        // Takes no lock. After removal, later events for the id are buffered again and can expire.
        if (handlers.remove(activityId) != null) {
            return true;
        }

        return false;
    }

    /**
     * Inner class so it can reach the server's handler map, buffer and timer.
     */
    public class ProxyEventRequestHandler extends ChannelInboundHandlerAdapter {

        private static final int BUFFERED_EVENT_EXPIRY_MILLIES = 30000; // 30 seconds

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            try {
            // Other message types are only released. A request whose decoding failed gets no reply
            // from this handler.
            if (msg instanceof FullHttpRequest) {
                FullHttpRequest req = (FullHttpRequest) msg;
                if (req.decoderResult().isSuccess()) {
                    // Only a body of at least one byte is deserialized.
                    if (req.content().isReadable(1)) {
                        HttpResponse response = presentEvent(req);
                        boolean close = true;
                        // HttpUtil.isKeepAlive follows HTTP rules: HTTP/1.1 stays open unless the
                        // request says "Connection: close", and HTTP/1.0 stays open only when it
                        // asks for keep-alive.
                        if (HttpUtil.isKeepAlive(req)) {
                            response.headers().set(CONNECTION,
                                    HttpHeaderValues.KEEP_ALIVE);
                            close = false;
                        } else {
                            response.headers().set(CONNECTION,
                                    HttpHeaderValues.CLOSE);
                        }
                        ChannelFuture writeFuture = ctx.writeAndFlush(response);
                        if (close) {
                            // Closes the connection only after the reply has been written.
                            writeFuture.addListener(ChannelFutureListener.CLOSE);
                        }
                    } else {
                        // Requests without content are answered with no content.
                        ctx.writeAndFlush(new DefaultFullHttpResponse(HTTP_1_1,
                                HttpResponseStatus.NO_CONTENT));
                    }
                }
            }
            } finally {
                // The aggregated request is not passed further down the pipeline, so it must be
                // released here. The event has already been deserialized by this point, so
                // buffering it does not depend on the released buffer.
                ReferenceCountUtil.release(msg);
            }
        }

        /**
         * Starts with an empty 200 reply. Any of the following can replace it: a 404 when
         * deserialization fails, an outcome reply from a listener, or a 404 status when any id had
         * timed out.
         */
        private HttpResponse presentEvent(FullHttpRequest req) {
            HttpResponse response = new DefaultFullHttpResponse(HTTP_1_1,
                    HttpResponseStatus.OK);
            HttpUtil.setContentLength(response, 0);

            String contentType = req.headers().get(CONTENT_TYPE);
            SerialisationHelper<?> serialiser = getSerialiser(contentType);
            InputStream content = new ByteBufInputStream(req.content());

            Object o;
            try {
                o = serialiser.readObject(content);
            } catch (IOException e1) {
                response = new DefaultFullHttpResponse(HTTP_1_1,
                        new HttpResponseStatus(404,
                                MessageFormat.format(
                                        GHMessages.VIEProxyEventServer_failedToDeserialise1,
                                        e1.getLocalizedMessage())));
                HttpUtil.setContentLength(response, 0);
                return response;
            } catch (InvalidObjectException e1) {
                response = new DefaultFullHttpResponse(HTTP_1_1,
                        new HttpResponseStatus(404,
                                MessageFormat.format(
                                        GHMessages.VIEProxyEventServer_failedToDeserialise2,
                                        e1.getLocalizedMessage())));
                HttpUtil.setContentLength(response, 0);
                return response;
            }
            List<String> badIds = new ArrayList<String>();

            // Every value of a repeated header is returned, so one request can feed several
            // activities. With no such header the event is dropped and the empty 200 is returned.
            List<String> ids = req.headers().getAll("X-GH-ActivityID");
            String source = req.headers().get("X-GH-Source");
            String correlationId = req.headers().get("X-GH-CorrelationID");


            // One controller is shared by all ids in this request, so at most one listener's
            // outcome reaches the reply.
            EventController control = EventControllers.createMutexEventController();
            for (String id : ids) {
                if (timedOutIds.contains(id)) {
                    badIds.add(id);
                } else {
                    // The prefix test is case-sensitive and strips the five characters "X-GH-".
                    // For example, "X-GH-Source: rec1" becomes the pair ("Source", "rec1").
                    List<PairValue<String, String>> properties = new ArrayList<PairValue<String, String>>();
                    for (Entry<String, String> e : req.headers()) {
                        if (e.getKey().startsWith("X-GH-")) {
                            properties.add(PairValue.of(e.getKey().substring(5), e.getValue()));
                        }
                    }

                    // Lock-free first look. On a miss the map is checked again under the write
                    // lock, because addListener may have registered the id and flushed the buffer
                    // in between. Buffering without that second check could strand the event until
                    // it expires.
                    Callback listener = handlers.get(id);
                    if (listener == null) {
                        WriteLock lock = bufferLock.writeLock();
                        lock.lock();
                        try {
                            listener = handlers.get(id);
                            if (listener == null) {
                                // Event is for an unknown activityId therefore we need to store it...
                                bufferEvent(o, source, correlationId, id, properties);
                            }
                        }
                        finally {
                            if (lock.isHeldByCurrentThread()) {
                                lock.unlock();
                            }
                        }
                    }
                    if (listener != null) {
                        // Live events reach the callback on a Netty worker thread, outside the
                        // lock.
                        listener.eventReceived(control, source, correlationId, properties, o);
                        // See if we got an outcome
                        Outcome outcome = control.getOutcome();
                        // Replacing control with NONE means listeners for the remaining ids still
                        // receive the event but cannot change the reply.
                        if (outcome != null) {
                            // We only trigger one outcome. We got this one so
                            // zap the control.
                            control = EventControllers.NONE;
                            byte[] msg = outcome.getMessage();
                            if (msg == null) {
                                msg = new byte[0];
                            }
                            response = new DefaultFullHttpResponse(HTTP_1_1, HttpResponseStatus.OK,
                                    Unpooled.wrappedBuffer(msg));
                            HttpUtil.setContentLength(response, msg.length);
                            response.headers().set("X-GH-Action", outcome.getAction());
                        }
                    }
                }
            }
            // Only the status becomes 404; any outcome body and X-GH-Action header are kept. The
            // reason phrase joins the timed-out ids with ", ", for example "a1, b2".
            if (!badIds.isEmpty()) {
                response.setStatus(new HttpResponseStatus(404,
                        MessageFormat.format(GHMessages.VIEProxyEventServer_noRegisteredListener,
                                StringUtils.join(badIds, ", "))));
            }
            return response;
        }

        /**
         * Buffers an event that arrived before a listener was registered for
         * its activity id. If no listener is registered before the expiry, the
         * buffered events are dropped and the activity id is marked as timed out.
         *
         * @param object             the event.
         * @param source             the source recording.
         * @param correlationId      the correlation identifier.
         * @param activityId         the activity identifier.
         * @param properties         the event properties.
         */
        private void bufferEvent (Object object, String source, String correlationId, final String activityId, List<PairValue<String, String>> properties) {
            // Callers must hold bufferLock's write lock. The mapping function runs only for an
            // id's first buffered event, so one expiry task is scheduled per buffer, counted from
            // the first event rather than the latest. The task checks for a listener when it
            // fires, so a listener removed before then still lets the id time out.
            List<BufferedEvent> events = bufferedEventsByActivityId.computeIfAbsent(activityId, key -> {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run()
                    {
                        WriteLock lock = bufferLock.writeLock();
                        lock.lock();
                        try
                        {
                            // Remove buffered items only when there is no
                            // listener for this ID
                            if (!handlers.containsKey(activityId))
                            {
                                bufferedEventsByActivityId.remove(activityId);
                                timedOutIds.add(activityId);
                            }
                        }
                        finally
                        {
                            lock.unlock();
                        }
                    }
                }, BUFFERED_EVENT_EXPIRY_MILLIES);

                return new ArrayList<>();
            });

            events.add(new BufferedEvent(source, correlationId, properties, object));
        }

        private SerialisationHelper<?> getSerialiser(String contentType) {
            // The content type is not used; there is only one serialiser.
            return serialisationHelper;
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
                throws Exception {
            // Any exception in this connection's pipeline is logged and the connection is closed.
            logger.log(Level.SEVERE, "Channel exception:", cause.getCause());
            ctx.channel().close();
        }
    }


    /**
     * The header-derived data and the deserialized event saved for later replay to a callback.
     */
    private static class BufferedEvent {
        private final String source;
        private final String correlationId;
        private final List<PairValue<String, String>> properties;
        private final Object event;

        BufferedEvent(String source, String correlationId, List<PairValue<String, String>> properties, Object event) {
            this.source        = source;
            this.correlationId = correlationId;
            this.properties    = properties;
            this.event         = event;
        }
    }

    /**
     * Receives the NONE controller for replayed buffered events. Properties are the request's
     * X-GH- headers with the prefix removed.
     */
    public interface Callback {
        void eventReceived(EventController controller, String eventSource,
                String correlationId, List<PairValue<String, String>> properties,
                Object event);
    }

}
