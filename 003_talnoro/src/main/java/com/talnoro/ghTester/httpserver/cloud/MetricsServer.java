/*
 * Runs a small HTTP server that answers GET requests by building a MetricsReply from the
 * workspace's current stub statistics reports. The server calls createConnection for each accepted
 * socket. The connection it returns routes GET requests to handleGET, which writes the reply
 * straight to the socket's output stream.
 */
package com.talnoro.ghTester.httpserver.cloud;

import com.talnoro.ghTester.project.core.ProjectWorkspace;
import com.talnoro.webserver.ClientConnection;
import com.talnoro.webserver.ClientConnectionFactory;
import com.talnoro.webserver.DefaultClientConnection;
import com.talnoro.webserver.Reply;
import com.talnoro.webserver.SimpleHttpServer;
import com.predic8.membrane.core.http.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URISyntaxException;
import java.util.Collections;

public class MetricsServer implements ClientConnectionFactory {

    private static final String METRICS_PATH = "/metrics";
    private static final String HEALTH_CHECK_PATH = "/health";

    private final SimpleHttpServer server;

    private final ProjectWorkspace workspace;

    public MetricsServer(int port, ProjectWorkspace projectWorkspace) throws URISyntaxException, IOException {
        this.workspace = projectWorkspace;
        server = new SimpleHttpServer(port, this);
    }

    /**
     * Start the one test stats server
     *
     * @throws IOException
     */
    synchronized public int start() throws IOException {
        // Synchronized with stop so the two never run at once on the same instance; returns
        // whatever the underlying server's start returns.
        return server.start();
    }

    /**
     * Stop the one test stats server
     */
    synchronized public void stop() {
        server.stop();
    }

    @Override
    public ClientConnection createConnection(Socket socket) {
        return new SimpleHTTPClientConnection(socket);
    }

    class SimpleHTTPClientConnection extends DefaultClientConnection {

        public SimpleHTTPClientConnection(Socket socket) {
            super(socket, Collections.emptyList());
        }

        @Override
        public void doGET(Request request) throws IOException {
            handleGET(request, getSocket());
        }
    }

    private void handleGET(Request request, Socket s) throws IOException {
        OutputStream os = s.getOutputStream();

        final String req = request.getUri();

        // URIs are compared by exact string equality, so anything else, even /metrics/, gets an
        // empty 404 reply.
        if (!METRICS_PATH.equals(req) && !HEALTH_CHECK_PATH.equals(req)) {
            Reply rep = new Reply();
            rep.setResponseCode(404);
            rep.send(os);
            return;
        }

        // The health path gets the same full metrics reply, and reports are fetched anew for each
        // request.
        new MetricsReply(workspace.getStubStatReportManager().getReports()).send(os);
    }
}
