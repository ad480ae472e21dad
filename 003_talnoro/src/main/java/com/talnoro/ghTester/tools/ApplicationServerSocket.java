/*
 * Runs a loopback-only server socket on a daemon thread that accepts client connections one at a
 * time and hands each to a SocketClientMessageExecutor backed by a shared CommandProcessor. start
 * blocks until the port is bound, so getServerPort is meaningful only after start returns. send,
 * closeApp and isClientRunning read the latest client from a volatile field into a local and check
 * that it is connected before using it. shutdown stops the connected app and then closes the
 * listening socket, which ends the accept loop.
 */
package com.talnoro.ghTester.tools;

import com.talnoro.tools.Command;
import com.talnoro.tools.CommandProcessor;
import com.talnoro.tools.Message;
import com.talnoro.tools.MessageFactory;
import com.talnoro.tools.SocketClientMessageExecutor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ApplicationServerSocket {

    private static final Logger LOGGER = Logger.getLogger(ApplicationServerSocket.class.getName());

    private volatile int serverPort;
    private volatile ServerSocket server;
    private volatile SocketClientMessageExecutor client;

    private final CommandProcessor commandProcessor;

    public ApplicationServerSocket(Map<String, Command> commands) {
        this.commandProcessor = new CommandProcessor(commands);
    }

    public void start() {

        CountDownLatch serverStartedLatch = new CountDownLatch(1);

        Thread serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Port 0 asks the system for any free port, with a backlog of 50; binding to
                    // the loopback address keeps the socket unreachable from other hosts.
                    server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                    serverPort = server.getLocalPort();
                    LOGGER.finest("Server binding to port: " + serverPort);
                    // Released right after binding so start returns with serverPort set; the
                    // finally below releases it again if binding fails, so start does not wait
                    // forever, and serverPort then stays 0.
                    serverStartedLatch.countDown();
                    while (!server.isClosed()) {
                        Socket clientSocket = server.accept();
                        // Wrap socket in execution service and run
                        client = new SocketClientMessageExecutor(clientSocket, commandProcessor);
                        client.processMessages();
                    }
                } catch (IOException e) {
                    // Do nothing- as this simply means that the server has been closed
                } catch (Exception exp) {
                    LOGGER.log(Level.SEVERE, exp.getMessage(), exp);
                } finally{
                    serverStartedLatch.countDown();
                }
            }

        }, "Tools Server");
        serverThread.setDaemon(true);
        serverThread.start();
        
        try {
            serverStartedLatch.await();
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
    }

    public void send(Message message) {
        // Reading the volatile field once means the null check, the connection check and the write
        // all use the same client, even if a new one is accepted in between.
        SocketClientMessageExecutor c = client;
        if (c != null && c.isConnected()) {
            c.write(message);
        } else {
            throw new IllegalStateException("The client socket is closed.");
        }
    }

    public void addCommand(String commandKey, Command command) {
        commandProcessor.addCommand(commandKey, command);
    }

    public void removeCommand(String commandKey) {
        commandProcessor.removeCommand(commandKey);
    }

    public void shutdown() {
        try {
            closeApp();
        } finally {
            // In a finally block so the listening socket is closed even if stopping the app
            // throws.
            closeServer();
        }
    }

    public void closeApp() {
        SocketClientMessageExecutor c = client;
        if (c != null && c.isConnected()) {
            // The stop message goes out before the client is closed; in the reverse order, send
            // would find the client disconnected and throw.
            send(MessageFactory.createStopMessage());
            c.close();
        }
    }

    private void closeServer() {
        ServerSocket s = server;
        if(s == null) {
            return;
        }
        
        try {
            s.close();
        } catch (Exception exp) {
            LOGGER.log(Level.SEVERE, exp.getMessage(), exp);
        }
    }

    public boolean isClientRunning() {
        SocketClientMessageExecutor c = client;
        if (c != null && c.isConnected()) {
            return true;
        }
        return false;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void closeClient() {
        client.close();
    }

}
