/*
 * Runs a loopback-only command server. create binds an ephemeral port, writes it to the port file
 * for clients to find, and starts a daemon thread that accepts connections. Each accepted local
 * connection is sent the current user name; one encoded argument line is then read and offered to
 * the registered callbacks in registration order. The first callback returning true takes
 * ownership of the socket and is expected to reply, for example with sendThenClose; otherwise the
 * server closes the socket. close stops the accept loop by closing the server socket.
 */
package com.talnoro.ghTester.socket;

import com.talnoro.utils.GeneralUtils;
import com.google.common.io.Closeables;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class SimpleServer implements Server {
    private ServerSocket       socket;
    private final List<ArgumentsProcessor> callbacks = new ArrayList<ArgumentsProcessor>();
    private Integer            port;
    private final File existingPortFileLocation;

    public SimpleServer(File existingPortFileLocation) {
        this.existingPortFileLocation = existingPortFileLocation;
    }

    @Override
    public boolean create() throws IOException, ServerCreationFailedException {
        createServerSocket();

        listen();

        return true;
    }

    private void createServerSocket() throws IOException, ServerCreationFailedException {

        try {
            // Port 0 lets the system pick a free port; the backlog is 50 and the socket is bound
            // only to the loopback address.
            socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

            // If address reuse cannot be disabled, the exception is swallowed
            // after explicitly closing the socket.
            try {
                socket.setReuseAddress(false);
            } catch (IOException e) {
                socket.close();
            }

            if (!socket.isBound()) {
                throw new ServerCreationFailedException();
            }

            // port is set before the file write, so isListening reports true from here on even if
            // writing the file then fails and create throws.
            port = socket.getLocalPort();
            PortFileUtilities.writePortToFile(existingPortFileLocation, port);
        } catch (IOException e) {
            // Any IOException, including one from writing the port file, surfaces as
            // ServerCreationFailedException.
            throw new ServerCreationFailedException(e);
        }
    }

    private void listen() {
        final String userName = System.getProperty("user.name");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // After close, accept throws SocketException, which is swallowed, and this check
                // then ends the loop.
                while (!socket.isClosed()) {
                    Socket sck = null;
                    Closeable br = null;
                    try {
                        sck = socket.accept();
                        String address = sck.getInetAddress().getHostAddress();
                        // Connections whose address text matches neither string get no handshake
                        // and are closed in the finally block.
                        if (address.equals("localhost") || address.equals("127.0.0.1")) {
                            final String[][] args = new String[1][];

                            OutputStream os = sck.getOutputStream();
                            PrintWriter pw = new PrintWriter(os);
                            // The client compares this line to its own user.name before treating
                            // the connection as valid.
                            pw.println(userName);
                            pw.flush();

                            // recv returns its reader so the finally block can close it along with
                            // the socket.
                            br = recv(sck.getInputStream(), args);
                            // args[0] stays null when the client closes before sending a line, and
                            // then nothing is dispatched.
                            if (args[0] != null) {
                                if ( sendToCallbacks(args[0], sck)) {
                                    // A callback took over the socket, so it is not closed here.
                                    sck = null;
                                }
                            }
                        }
                    } catch (SocketException e) {
                        // ignore as this just implies that the socket has been closed and is expected on shutdown.
                    }catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (sck != null) {
                            try {
                                Closeables.close(br, true);
                                Closeables.close(sck, true);

                            } catch (IOException e) {
                                // ignored
                            }
                        }
                    }
                }
            }
        }, "Boot-delegateLauncher");
        // Daemon, so the accept thread does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void close() {
        GeneralUtils.close(socket);

    }

    @Override
    public void addReceiveCallback(ArgumentsProcessor callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    @Override
    public void removeReceiveCallback(ArgumentsProcessor callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    private Closeable recv(InputStream inputStream, final String[][] args) throws UnsupportedEncodingException, IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF8"));
        String line = br.readLine();
        if(line != null){
            args[0] = Protocol.decode(line);
        }
        return br;
    }

    /**
     * Send arguments to callbacks.
     *
     * @param args the arguments to process
     * @param sck the socket that sent the arguments
     * @return true if one of the registered callbacks returned true.
     */
    protected boolean sendToCallbacks(String[] args, Socket sck) {
        // The lock is held while callbacks run, so add and remove calls wait until dispatch
        // finishes.
        synchronized (callbacks) {
            for (Iterator iterator = callbacks.iterator(); iterator.hasNext();) {
                ArgumentsProcessor callback = (ArgumentsProcessor) iterator.next();
                if (callback.processArguments(args, sck)) {
                    return true;
                }
            }
        }
        Logger.getLogger(SimpleServer.class.getName()).warning("No handler processed the argument list");
        return false;
    }

    @Override
    public Integer getPort() {
        return port;
    }

    /**
     * True once a port has been assigned; this does not check whether the socket has since been
     * closed.
     */
    @Override
    public boolean isListening() {
        if (port != null) {
            return true;
        }
        return false;
    }

    /**
     * Writes the code as one line, which SimpleClient's reader task parses as the second line
     * after the user name; IOExceptions are swallowed.
     */
    public static void sendThenClose(Socket sck, int retVal) {
        try {
            // send and close the socket.
            OutputStream os = sck.getOutputStream();
            PrintWriter pw = new PrintWriter(os);
            pw.println(Integer.toString(retVal));
            pw.flush();
            sck.close();
        } catch (IOException e) {
        }
    }
}
