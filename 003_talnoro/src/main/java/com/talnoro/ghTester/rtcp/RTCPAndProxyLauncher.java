package com.talnoro.ghTester.rtcp;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StreamGobbler;
import com.talnoro.utils.systemproperties.InstallLocation;
import com.greenhat.vie.comms.proxy.Proxy;
import com.greenhat.vie.comms.proxy.util.Java5SafeIDNUtils;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.discovery.DiscoveryServiceClient;
import com.ibm.rational.rit.rtcpclient.proxies.ProxiesClient;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class handles the optional automatic launching of local instances of Server and Proxy for use with the Integration Tester.
 *
 */
public class RTCPAndProxyLauncher {

    private static Logger LOGGER = Logger.getLogger(RTCPAndProxyLauncher.class.getName());

    /**
     * System property through which the proxy is told the loopback port to connect back to for
     * termination.
     */
    private static final String RIT_CONTROL_PORT_PROPERTY = "com.ibm.rational.rit.proxy.lifecycle.port";

    // server element and attribute
    private static final String SERVER_ELEMENT = "server";
    private static final String BASE_URL_ATTRIBUTE = "base-url";

    // httpEndpoint control element and attributes
    private static final String HTTP_ENDPOINT_ELEMENT = "httpEndpoint";
    private static final String HTTP_PORT_ATTRIBUTE = "httpPort";
    private static final String HTTPS_PORT_ATTRIBUTE = "httpsPort";

    private static final String APPS_DIR_NAME = "Apps";
    private static final String RTCP_DIR_NAME = "RTCP";
    private static final String PROXY_DIR_NAME = "HttpTcpProxy";

    /**
     * The single byte written to the proxy's control connection at shutdown to ask it to
     * terminate; the proxy side must expect the same value.
     */
    private static final int PROXY_TERMINATION_BYTE = 99;

    private final Project project;

    // cached directories
    private File rtcpBinDir;
    private File logsDir;
    private File rtcpLogsDir;
    private File jreDir;
    private File proxyDir;

    /**
     * Defaults used unless all directories exist and server.xml provides an httpEndpoint; both
     * ports are replaced together.
     */
    private int localRTCPHttpPort = 7819; // default HTTP port
    private int localRTCPHttpsPort = 5443; // default HTTPS port

    /**
     * stop and startedRTCP are written on one thread and read on another (shutdown vs. the
     * scheduled task), hence volatile.
     */
    private volatile boolean stop;
    private volatile boolean startedRTCP;
    private volatile ProcessControl proxyProcessControl;
    private boolean directoriesOK = false;

    /**
     * Shared by the launch task and the control socket's accept task. The accept task holds one
     * thread until a connection arrives or the socket is closed.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(3);

    public RTCPAndProxyLauncher(Project project) {
        this.project = project;
        try {
            // resolve directories
            rtcpBinDir = new File(InstallLocation.getLauncherDirectory(),
                    APPS_DIR_NAME + File.separator + RTCP_DIR_NAME + File.separator + "bin");
            logsDir = new File(InstallLocation.getLauncherDirectory(), APPS_DIR_NAME + File.separator + "logs");
            rtcpLogsDir = new File(logsDir, "RTCP");
            jreDir = new File(InstallLocation.getLauncherDirectory(), APPS_DIR_NAME + File.separator + "jre");
            proxyDir = new File(InstallLocation.getLauncherDirectory(),
                    APPS_DIR_NAME + File.separator + PROXY_DIR_NAME);

            // If resolution throws, directoriesOK stays false, so start() and shutdown() do
            // nothing.
            verifyDirectoriesAndInitPorts();
        } catch (Exception e) {
            LOGGER.warning("Automatic launching of Server and Proxy will be skipped. Directories could not resolved due to exception: "
                    + e);
        }
    }
    public static int getLocalRTCPHttpsPort() {
        try
        {
        	// resolve directories
        	File rtcpBin = new File(InstallLocation.getLauncherDirectory(),
            		APPS_DIR_NAME + File.separator + RTCP_DIR_NAME + File.separator + "bin");
        	return getLocalRTCPPorts(rtcpBin).getSecond();
        }
        catch (Throwable t)
        {
         	// Same default HTTPS port as getLocalRTCPPorts, used when even the install directory
         	// cannot be resolved.
         	return 5443;
        }
    }

    /**
     * Reads the local RTCP server.xml to determine the configured ports.
     *
     * @return a PairValue containing the httpPort and httpsPort in that order. If the values
     *         cannot be found defaults are returned.
     */
    private static PairValue<Integer, Integer> getLocalRTCPPorts(File rtcpBinDirectory) {
    	// Resolves to bin/../usr/servers/defaultServer/server.xml.
    	File serverXML = new File(rtcpBinDirectory, ".." + File.separator + "usr" + File.separator + "servers" + File.separator
    			+ "defaultServer" + File.separator + "server.xml");
        if (serverXML.exists()) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // external entities are never resolved
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                org.w3c.dom.Document document = db.parse(serverXML);
                Element root = document.getDocumentElement();
                NodeList nl = root.getElementsByTagName(HTTP_ENDPOINT_ELEMENT);
                if (nl.getLength() > 0) {
                    Element server = (Element) nl.item(0);
                    // Only the first httpEndpoint is used. A missing attribute yields "", parseInt
                    // throws, and both ports fall back to defaults, not just the missing one.
                    int httpPort = Integer.parseInt(server.getAttribute(HTTP_PORT_ATTRIBUTE));
                    int httpsPort = Integer.parseInt(server.getAttribute(HTTPS_PORT_ATTRIBUTE));
                    LOGGER.finest("Found local RTCP ports: " + httpPort + ", " + httpsPort);
                    return PairValue.of(httpPort, httpsPort);
                }
            } catch (Exception e) {
                LOGGER.finest("Error parsing local RTCP server.xml: " + e);
            }
        } else {
            LOGGER.finest("Local RTCP server.xml not found.");
        }
        // Also reached when the file has no httpEndpoint element or fails to parse.
        return PairValue.of(7819, 5443);// default values
    }

    private void verifyDirectoriesAndInitPorts() {
        LOGGER.finest("RTCP bin dir is set to " + rtcpBinDir);
        LOGGER.finest("Java dir is set to " + jreDir);
        LOGGER.finest("Proxy dir is set to " + proxyDir);
        if (rtcpBinDir.exists() && jreDir.exists() && proxyDir.exists()) {
            directoriesOK = true;

            // Get default ports for local RTCP from server.xml (if it exists)
            localRTCPHttpPort = getLocalRTCPPorts(rtcpBinDir).getFirst();
            localRTCPHttpsPort = getLocalRTCPPorts(rtcpBinDir).getSecond();
        }
    }

    /**
     * Method which triggers the launching of Server and Proxy.
     */
    public void start() {
        if (!directoriesOK) {
            LOGGER.warning("Automatic launching of RTCP and Proxy will be skipped. Required directories could not be found.");
            return;
        }

        if (isRTCPLocal(project.getProjectDefinition().getGHServerURL())) {
            LOGGER.finest("RTCP is local");
            // Kick off a task that will launch RTCP (if required). Once this is done the
            // Proxy will be started (if required).
            Runnable mainTask = new Runnable() {
                @Override
                public void run() {
                    // We do not launch the Proxy if RTCP fails to start.
                    if (isLibertyRunning()) {
                        LOGGER.finest("Liberty server is running");

                        if (stop) {
                            return;
                        }

                        // Ensure RTCP status indicator knows the log location in case it was started
                        // outside of launcher.
                        RTCPStatusIndicator.setRTCPLogsDir(rtcpLogsDir);

                        // With retry set, this can loop every 10 s until the registration query
                        // succeeds or stop is set.
                        if (isHTTPProxyRegistered(true)) {
                            LOGGER.finest("An HTTP proxy is already registered.");
                        } else {
                            LOGGER.finest("No HTTP proxy is registered.");
                            if (isProxyPointingToLocalRTCP()) {
                                LOGGER.finest("Attempt to start local proxy.");
                                proxyProcessControl = startProxy();
                            } else {
                                LOGGER.finest("Local proxy install is not configured to "
                                        + "register with local RTPC. It will not be started");
                            }
                        }

                    } else {
                        LOGGER.finest("Liberty server is not running");
                        // Any server answering discovery at the project URL counts, even one not
                        // managed by the local Liberty scripts.
                        boolean anotherInstanceRunning = isRTCPAvailable();
                        if (!anotherInstanceRunning) {
                            LOGGER.finest("No RTCP instance appears to be running for local address. Attempt to start.");
                            // True only means the startup script ran, not that the server came up.
                            // It is also what makes shutdown run the shutdown script later.
                            startedRTCP = startRTCP();
                        } else {
                            LOGGER.finest("RTCP instance already running.");
                        }
                        if (stop) {
                            return;
                        }
                        // We don't do anything if we failed to start RTCP.
                        if (anotherInstanceRunning || startedRTCP) {
                            if (startedRTCP) {
                                LOGGER.finest("Started RTCP.");
                                try {
                                    // Give the server time to come up.
                                    Thread.sleep(5000);
                                } catch (InterruptedException e) {
                                    /* Ignore */
                                }
                            }
                            if (isHTTPProxyRegistered(true)) {
                                LOGGER.finest("An HTTP proxy is already registered.");
                            } else {
                                LOGGER.finest("No HTTP proxy is registered.");
                                if (isProxyPointingToLocalRTCP()) {
                                    LOGGER.finest("Attempt to start local proxy.");
                                    proxyProcessControl = startProxy();
                                } else {
                                    LOGGER.finest("Local proxy install is not configured to "
                                            + "register with local RTPC. It will not be started");
                                }
                            }
                        }
                    }
                }
            };
            // Exceptions thrown by the task end up in the returned Future, which is discarded, so
            // they are never reported.
            scheduler.submit(mainTask);
        }
    }

    /**
     * Shuts down the Launcher. If we started RTCP or the Proxy we cleanup by stopping these as required.
     */
    public void shutdown() {
        // Set before shutdownNow so that any task woken by the interrupt sees stop and returns
        // instead of retrying or launching anything.
        stop = true;
        // This interrupts the main task and the accept task. A blocked ServerSocket.accept() is
        // not ended by an interrupt; only closing the server socket below unblocks it.
        scheduler.shutdownNow();

        if (!directoriesOK) {
            return;
        }

        if (proxyProcessControl != null) {
            // Send termination indicator to Proxy and wait for it to stop on its own.
            Socket proxySocket = null;
            if (proxyProcessControl.acceptedSocket != null) {
                try {
                    proxySocket = proxyProcessControl.acceptedSocket.get(500, TimeUnit.MILLISECONDS);
                } catch (Exception e) { /* ignore */
                    // normally indicates we never established a socket connection successfully.
                }
            }
            if (proxySocket != null) {
                try {
                    OutputStream out = proxySocket.getOutputStream();
                    out.write(PROXY_TERMINATION_BYTE);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    LOGGER.finest("Exception sending termination indicator to proxy: " + e);
                }
            }
            if (proxyProcessControl.serverSocket != null) {
                try {
                    LOGGER.finest("Closing server socket");
                    // Closing the server socket makes a still-pending accept() throw
                    // SocketException, which the accept task ignores, freeing that pool thread.
                    proxyProcessControl.serverSocket.close();
                } catch (IOException e) { /* silent */
                }
            }
            try {
                // One second of grace for the proxy to exit on its own after the termination byte,
                // before its exit status is checked.
                Thread.sleep(1000);
            } catch (InterruptedException e1) { /* Ignore */
            }

            // if the process has not exited, then stop it.
            try {
                // exitValue() throws IllegalThreadStateException while the process is still alive;
                // that is the signal to destroy it.
                int x = proxyProcessControl.process.exitValue();
                LOGGER.finest("Proxy process returned " + x);
            } catch (IllegalThreadStateException e) {
                LOGGER.finest("Stopping proxy process");
                proxyProcessControl.process.destroy();
            }
            // close the streams
            proxyProcessControl.outGobbler.interrupt();
            proxyProcessControl.errorGobbler.interrupt();
        }
        // RTCP is only stopped if this launcher ran the startup script. An instance found already
        // running is left alone.
        if (startedRTCP) {
            stopRTCP();
        }
    }

    /**
     * Checks if the specified RTCP URL matches the expected one for a local RTCP. We check for the
     * simple "http://localhost:7819/RTCP" form at the start but otherwise use the port and then
     * whether the host name resolves to a local address.
     *
     * @param rtcpURL the RTCP URL
     * @return whether we consider the URL to be local
     */

    public boolean isRTCPLocal(String rtcpURL) {
        if (rtcpURL == null) {
            return false;
        }
        // The literal form is only trusted when the configured HTTP port is still 7819.
        if (localRTCPHttpPort == 7819 && rtcpURL.equals("http://localhost:7819/RTCP")) {
            return true;
        }
        // A URL without an explicit port reports -1 and is never treated as local.
        if (!portIsLocalRTCP(rtcpURL)) {
            return false;
        }
        try {
            URI uri = new URI(rtcpURL);
            String host = uri.getHost();
            // See if the trailing path is "/RTCP" which is all we expect.
            if (!"/RTCP".equals(uri.getPath()) && !"/RTCP/".equals(uri.getPath())) {
                return false;
            }
            // May do a name lookup. The address counts as local only if some local network
            // interface (including loopback) carries it.
            InetAddress hostAddr = InetAddress.getByName(host);
            // Checks if the address is associated with a local device.
            if (NetworkInterface.getByInetAddress(hostAddr) == null) {
                return false;
            }
            return true;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Check if the GreenHat Server is already running somewhere
     *
     * @return if the GreenHat Server is running somewhere
     */
    public boolean isRTCPAvailable() {
        DiscoveryServiceClient client = RTCPClientManager.getInstance(project.getProjectDefinition().getGHServerURL())
                .getDiscoveryServiceClient();
        return client.isDiscoveryServiceAvailable(false);
    }

    /**
     * Check if the RTCP Liberty Server is running
     *
     * @return whether the RTCP Liberty Server is running
     */
    public boolean isLibertyRunning() {

        if (stop) {
            return false;
        }
        String[] command;
        if (Platform.getOS().equals(Platform.OS_WIN32)) {
            command = new String[] { "cmd", "/c", "server.bat", "status", "defaultServer" };
        } else {
            command = new String[] { "/bin/sh", "server.sh", "status", "defaultServer" };
        }

        // Use the bundled JRE for the status request.
        Map<String, String> env = new HashMap<>();
        try {
            env.put("JRE_HOME", jreDir.getCanonicalPath());
        } catch (IOException e1) {
            return false;
        }
        // The status text is matched in English below, so the script's JVM is forced to an English
        // locale; without this a localized message would never match.
        env.put("JVM_ARGS", "-Duser.language=en");

        String[] stdout = new String[1];
        boolean ok = runProcess(command, rtcpBinDir, env, stdout);
        // ok only means the script could be started; the running state comes solely from this
        // stdout text.
        if (ok && stdout[0] != null && stdout[0].contains("Server defaultServer is running.")) {
            return true;
        }
        return false;
    }

    /**
     * This will start the RTCP Liberty Server.
     *
     * @return true if the startup script could be run
     */
    public boolean startRTCP() {
        if (stop) {
            return false;
        }
        // Ensure RTCP status indicator knows the log location.
        RTCPStatusIndicator.setRTCPLogsDir(rtcpLogsDir);
        // The indicator is marked as starting before the script runs, whatever its outcome.
        RTCPStatusIndicator.setRTCPIsStarting();
        String[] command;
        if (Platform.getOS().equals(Platform.OS_WIN32)) {
            command = new String[] { "cmd", "/c", "startup.bat" };
        } else {
            command = new String[] { "/bin/sh", "startup.sh" };
        }
        // The script's exit code is not examined; true means it was launched and waited for.
        return runProcess(command, rtcpBinDir, null, null);
    }

    /**
     * This will stop the RTCP Liberty Server.
     */
    public void stopRTCP() {
        LOGGER.finest("Stopping RTCP");
        String[] command;
        if (Platform.getOS().equals(Platform.OS_WIN32)) {
            command = new String[] { "cmd", "/c", "shutdown.bat" };
        } else {
            command = new String[] { "/bin/sh", "shutdown.sh" };
        }
        runProcess(command, rtcpBinDir, null, null);
    }

    /**
     * Returns true if an HTTP proxy is registered with the associated RTCP.
     *
     * @param retry if true, an exception to check the registrations will
     *            cause a 10s sleep and a retry. The sleep will be interrupted if the launcher is being stopped.
     * @return true if some HTTP proxy is registered. False otherwise including if no RTCP is
     *         reachable.
     */
    public boolean isHTTPProxyRegistered(boolean retry) {
        if (stop) {
            return false;
        }
        while (true) {
            try {
                String domain = project.getProjectDefinition().getDomain();
                String environmentId = project.getEnvironmentRegistry().getEnvironment().getId();
                String environment = project.getEnvironmentRegistry().getEnvironmentDisplayName(environmentId);

                ProxiesClient client = RTCPClientManager.getInstance(project.getProjectDefinition().getGHServerURL())
                        .getProxiesClient();
                Proxy.RegistrationList registrations = client.getRegistrationList(null, domain, environment, null);
                List<Proxy.Registration> registrationsList = registrations.getRegistrationsList();
                for (Proxy.Registration registration : registrationsList) {
                    // Any HTTP-type registration in this domain and environment counts, not
                    // necessarily the local proxy.
                    if (Proxy.ProxyType.HTTP.equals(registration.getType())) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                // failed to query while server might still be starting so wait and retry.
                if (!stop && retry) {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e1) { /* Ignore and retry anyway */
                    }
                }
            }
            // With retry false exactly one attempt is made, and any failure reads as "not
            // registered".
            if (stop || !retry) {
                return false;
            }
            // if retry is true, stop is false and we get here then we try again.
        }
    }

    /**
     * This will start the ghproxy.jar and ensure the shutdown port is set to our random port so
     * that we can communicate termination.
     */
    public ProcessControl startProxy() {
        if (stop) {
            return null;
        }
        try {
            String javaExe = jreDir.getCanonicalPath();// root of the bundled JRE
            if (Platform.getOS().equals(Platform.OS_WIN32)) {
                javaExe = "\"" + javaExe + File.separator + "bin" + File.separator + "java.exe" + "\"";
            } else if (Platform.getOS().equals(Platform.OS_LINUX)) {
                javaExe = javaExe + File.separator + "bin" + File.separator + "java";
            } else if (Platform.getOS().equals(Platform.OS_MACOSX)) {
                javaExe = javaExe + File.separator + "Contents" + File.separator + "Home" + File.separator + "bin"
                        + File.separator + "java";
            }

            List<String> args = new ArrayList<>();

            // logging configuration from the proxy directory
            String loggingBaseDir = proxyDir.getCanonicalPath();
            String loggingProperties = loggingBaseDir + File.separator + "it-logging.properties";

            args.add(javaExe);
            args.add("-Djava.util.logging.config.file=" + loggingProperties);
            args.add("-Djava.util.logging.config.class=com.ibm.greenhat.logging.jul.LoggingConfig");
            args.add("-Dlogging.base.dir=" + loggingBaseDir);

            // Pass on our own IP stack preferences.
            boolean preferIPv4Stack = "true".equals(System.getProperty("java.net.preferIPv4Stack"));
            boolean preferIPv6Addresses = "true".equals(System.getProperty("java.net.preferIPv6Addresses"));
            args.add("-Djava.net.preferIPv4Stack=" + preferIPv4Stack);
            args.add("-Djava.net.preferIPv6Addresses=" + preferIPv6Addresses);

            // Optional trace logging for the Proxy.
            if ("true".equals(System.getProperty("com.ibm.rational.rit.autostart.proxy.trace"))) {
                args.add("-Dgreenhat.logappender.jul.JUL=level:TRACE");
            }

            // Setup a socket on which to communicate with the launching program.
            PairValue<ServerSocket, Future<Socket>> ss = createServerSocketAndListen();
            if (ss != null && ss.getFirst() != null) {
                int port = ss.getFirst().getLocalPort();
                args.add("-D" + RIT_CONTROL_PORT_PROPERTY + "=" + port);
            } else {
                LOGGER.finest("Failed to create server socket. Proxy may fail to stop if Integration Tester is not closed cleanly.");
            }

            args.add("-jar");
            args.add("ghproxy.jar");

            String[] command = args.toArray(new String[args.size()]);
            // The working directory must be proxyDir because the jar is named relative to it.
            ProcessBuilder pb = new ProcessBuilder().command(command).directory(proxyDir);
            Process process = pb.start();

            // drain the output streams; the output is discarded
            StreamGobbler.Callback stdout = new StringBuilderCallback(null);
            StreamGobbler.Callback stderr = new StringBuilderCallback(null);

            Thread t1 = StreamGobbler.follow(process.getInputStream(), stdout, "UTF-8");
            Thread t2 = StreamGobbler.follow(process.getErrorStream(), stderr, "UTF-8");

            LOGGER.finest("Proxy started");
            return new ProcessControl(process, t1, t2, ss);
        } catch (Exception e) {
            LOGGER.warning("An error occurred starting the proxy process: " + e);
            // A null result means shutdown skips all proxy cleanup.
            return null;
        }
    }

    /**
     * Indicates if the local Proxy is registering with the local RTCP. This checks the base-url in
     * the registration XML and if that looks like the local RTCP then true is returned else false
     * is returned.
     *
     * @return true if the local Proxy is configured to talk with the local RTCP.
     */
    private boolean isProxyPointingToLocalRTCP() {
        // A missing registration.xml makes parse throw, which is logged, and the result is false.
        File regXML = new File(proxyDir, "registration.xml");
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // external entities are never resolved
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            org.w3c.dom.Document document = db.parse(regXML);
            Element root = document.getDocumentElement();
            NodeList nl = root.getElementsByTagName(SERVER_ELEMENT);
            if (nl.getLength() > 0) {
                Element server = (Element) nl.item(0);
                String serverURL = Java5SafeIDNUtils.encodeHostWithinURI(server.getAttribute(BASE_URL_ATTRIBUTE));
                if (isRTCPLocal(serverURL) && portIsLocalRTCP(serverURL)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LOGGER.finest("Error parsing proxy registration.xml: " + e);
        }
        return false;
    }

    /**
     * Matches either configured port regardless of scheme, so an https URL on the HTTP port also
     * matches.
     */
    private boolean portIsLocalRTCP(String url) {
        if (url == null) {
            return false;
        }
        // URI.create throws IllegalArgumentException for malformed URLs; callers see that
        // exception directly.
        URI uri = URI.create(url);
        if (localRTCPHttpPort == uri.getPort() || localRTCPHttpsPort == uri.getPort()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This method sets up and runs a specified process to completion.
     *
     * @param command the command to execute
     * @param workingDir the working directory
     * @param env ENV additions/overrides
     * @param stdoutHolder if non-null then holds the stdout on return else is discarded.
     * @return boolean indicating whether the process could be run.
     */
    private boolean runProcess(String[] command, File workingDir, Map<String, String> env, String[] stdoutHolder) {
        // Returns true once the process has started, whatever its exit code and even if the wait
        // was interrupted; only a start failure gives false.
        try {
            ProcessBuilder pb = new ProcessBuilder().command(command).directory(workingDir);

            if (env != null) {
                for (Map.Entry<String, String> entry : env.entrySet()) {
                    // Entries override same-named inherited variables; the rest of the parent
                    // environment is kept.
                    pb.environment().put(entry.getKey(), entry.getValue());
                }
            }
            final Process status = pb.start();

            // capture the output streams
            StreamGobbler.Callback stdout = new StringBuilderCallback(new StringBuilder(128));
            StreamGobbler.Callback stderr = new StringBuilderCallback(new StringBuilder(128));

            Thread t1 = StreamGobbler.follow(status.getInputStream(), stdout, "UTF-8");
            Thread t2 = StreamGobbler.follow(status.getErrorStream(), stderr, "UTF-8");
            try {
                // Blocks with no timeout until the script exits.
                status.waitFor();
            } catch (InterruptedException e) {
                LOGGER.finest("Thread interrupted waiting for process");
                // On interrupt the child and both reader threads are stopped, and whatever output
                // was collected so far is returned.
                status.destroy();
                t1.interrupt();
                t2.interrupt();
            }

            if (stdoutHolder != null) {
                stdoutHolder[0] = stdout.toString();
            }
            return true;
        } catch (IOException e) {
            LOGGER.finest("Error occurred running process: " + e);
            return false;
        }
    }

    /**
     * Returns a server socket bound to a system picked localhost port and also submits task to wait
     * on the accept() into the ServerSocket. Address reuse is disabled on the socket.
     *
     * @return object with the server socket to be accepted on and the future the accepted connection
     *         will show up on. Null for the pair value if it failed to create the server socket.
     */
    private PairValue<ServerSocket, Future<Socket>> createServerSocketAndListen() {
        try {
            // Loopback socket used to tell the Proxy to terminate.
            final ServerSocket ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            try {
                ss.setReuseAddress(false);
            } catch (IOException e) {
                ss.close();
                return null;
            }
            if (ss.isBound()) {
                Future<Socket> future = scheduler.submit(new Callable<Socket>() {
                    @Override
                    public Socket call() {
                        try {
                            // Only the first connection is accepted; later ones are never served.
                            Socket s = ss.accept();
                            return s;
                        } catch (SocketException e) {
                            // Ignore - being shutdown
                        } catch (java.io.IOException e) {
                            LOGGER.finest("IOException waiting on socket accept: " + e);
                        }
                        // A null result means no control connection; shutdown then skips sending
                        // the termination byte.
                        return null;
                    }
                });
                return PairValue.of(ss, future);
            } else {
                LOGGER.finest("Failed to bind server socket");
                ss.close();
            }
        } catch (java.io.IOException e) {
            LOGGER.finest("Exception occurred creating server socket: " + e);
        }
        return null;
    }

    /**
     * Constructs base URI for server from user provided server url and the endpoint-relative URI.
     *
     * @param serverUri the server URL
     * @param endpointRelativeUri the endpoint-relative URI
     * @return the server + endpoint-relative URI
     * @throws URISyntaxException if the server URI is invalid
     */
    private static URI constructBaseUri(String serverUri, String endpointRelativeUri) throws URISyntaxException {
        // Such that it is always suffixed with / else resolution yields a sibling not a child.
        if (!serverUri.endsWith("/")) {
            serverUri = serverUri + "/";
        }
        URI serverBaseUri = new URI(serverUri);
        return serverBaseUri.resolve(endpointRelativeUri);
    }

    /**
     * Holds everything shutdown needs to stop one launched proxy: the process, its two output
     * readers and the control sockets.
     */
    private static class ProcessControl {
        private final Process process;
        private final Thread outGobbler;
        private final Thread errorGobbler;
        private final ServerSocket serverSocket;
        private final Future<Socket> acceptedSocket;

        private ProcessControl(Process process, Thread outGobbler, Thread errorGobbler,
                PairValue<ServerSocket, Future<Socket>> sockets) {
            this.process = process;
            this.outGobbler = outGobbler;
            this.errorGobbler = errorGobbler;
            // sockets is null when the control socket could not be created
            this.serverSocket = sockets == null ? null : sockets.getFirst();
            this.acceptedSocket = sockets == null ? null : sockets.getSecond();
        }
    }

    /**
     * Collects lines into the given builder; with a null builder every line is dropped.
     */
    private static class StringBuilderCallback implements StreamGobbler.Callback {

        private final StringBuilder target;

        private StringBuilderCallback(StringBuilder target) {
            this.target = target;
        }

        @Override
        public void onLine(String line, boolean discardedEOL) {
            if (target != null) {
                target.append(line);
                if (discardedEOL) {
                    // A newline is added back only for lines whose end-of-line was stripped.
                    target.append("\n");
                }
            }
        }

        @Override
        public synchronized String toString() {
            // With no builder the collected output is the empty string.
            return target == null ? "" : target.toString();
        }
    }
}
