/*
 * Base class for an open project's workspace: the constructor builds the job executor, then open()
 * starts an embedded HTTP server and, in Docker test runs, a health and metrics server, loads
 * library settings and hands over to the subclass's doOpen. close() stops both servers before
 * doClose. While the HTTP server exists, the ContainerServices methods forward POST processors and
 * probe configs to it; without it they do nothing or return false. Listeners registered here
 * receive the opened, closed and exit events that subclasses fire.
 */
package com.talnoro.ghTester.project.core;

import com.talnoro.a3.a3utils.configurator.LibraryConfig;
import com.talnoro.config.Config;
import com.talnoro.ghTester.compilation.sequences.CompileContextFactory;
import com.talnoro.ghTester.httpserver.ContainerServices;
import com.talnoro.ghTester.httpserver.Server;
import com.talnoro.ghTester.httpserver.cloud.MetricsServer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.jobs.JobExecutor;
import com.talnoro.ghTester.runtime.jobs.JobModel;
import com.talnoro.ghTester.runtime.jobs.LicencedJobExecutors;
import com.talnoro.ghTester.runtime.stats.StubStatsPullReportManager;
import com.talnoro.ghTester.system.GHTester;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.licence.ContainerUtils;
import com.talnoro.licence.ExecutionIdentifiers;
import com.talnoro.licence.Product;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.webserver.POSTProcessor;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * The superclass of an object that represents an open project. Each type of
 * open project has a subclass of this class.
 */
public abstract class ProjectWorkspace implements ContainerServices, CompileContextFactory {
    public static final String GH_TESTER_ICON_PATH = "com/talnoro/ghTester/images/RIT_16.png";

    private static final Logger logger = Logger.getLogger(ProjectWorkspace.class.getName());

    /**
     * Single-thread scheduler handed to the job executor that the constructor builds.
     */
    private final ScheduledExecutorService m_scheduler = Executors.newScheduledThreadPool(1);

    private volatile Server m_httpServer;

    private volatile MetricsServer metricsServer;

    /**
     * Stays -1 until the HTTP server starts, then holds the port reported by Server.start() rather
     * than the requested one.
     */
    private int m_httpPort = -1;
    private final Project m_project;
    /**
     * A copy-on-write set ignores duplicate registrations and lets listeners add or remove
     * themselves while an event is being delivered.
     */
    private final Collection<ProjectWorkspaceListener> m_listeners = new CopyOnWriteArraySet<>();

    private LibraryConfig libConfigSettings;

    private JobExecutor m_executor;

    private final StubStatsPullReportManager stubStatReportManager = new StubStatsPullReportManager();

    public ProjectWorkspace(Project project, final boolean setConsole) {
        this.m_project = project;
        // isWorkbench() and getExecutionIdentifiers() are overridable but run during construction,
        // before subclass fields are set, so overrides must not rely on subclass state.
        final JobExecutor executor = LicencedJobExecutors.newProductBasedExecutor(Product.getProduct(), isWorkbench(),
                m_scheduler, getExecutionIdentifiers());
        setJobExecutor(executor);
        // An executor that also implements ProjectWorkspaceListener is registered so it receives
        // workspace events like any other listener.
        if (executor instanceof ProjectWorkspaceListener) {
            addProjectWorkspaceListener((ProjectWorkspaceListener) executor);
        }

        if (setConsole) {
            // getApplicationConsole() is abstract and is called from the constructor, so the same
            // rule about subclass state applies.
            GHTester.setConsole(getApplicationConsole());
        }
    }

    public final JobExecutor getJobExecutor() {
        return m_executor;
    }

    protected final void setJobExecutor(JobExecutor executor) {
        m_executor = executor;
    }

    public void addProjectWorkspaceListener(final ProjectWorkspaceListener listener) {
        m_listeners.add(listener);
    }

    public void removeProjectWorkspaceListener(final ProjectWorkspaceListener listener) {
        m_listeners.remove(listener);
    }

    public abstract Console getApplicationConsole();

    protected abstract void doOpen() throws ProjectException;

    public void open() throws ProjectException {

        logger.log(Level.FINER, "Starting HTTP servers...");
        // Starting the servers before doOpen means the forwarding methods already reach a running
        // server while the subclass opens.
        startHttpServer();
        startHealthMetricsServer();

        logger.log(Level.FINER, "Loading library settings...");
        // Until open() reaches this line, getLibConfigSettings() returns null.
        libConfigSettings = new LibraryConfig(null);

        logger.log(Level.FINER, "Opening Workspace...");
        doOpen();
    }

    protected abstract void doClose();

    /**
     * Declared final so subclasses cannot change the order: both servers stop first, then doClose
     * runs.
     */
    public final void close() {
        stopHttpServer();
        stopHealthMetricsServer();
        doClose();
    }

    protected void stopHttpServer() {
        if (m_httpServer != null) {
            m_httpServer.stop();
            // Clearing the field makes the forwarding methods return false afterwards and turns a
            // second call into a no-op.
            m_httpServer = null;
            GHTester.console.writeln(ConsoleEventFactory.info(MessageFormat.format(GHMessages.ProjectWorkspace_httpServerStopped,
                    Integer.toString(m_httpPort))));
        }
    }

    private void stopHealthMetricsServer() {
        if (metricsServer != null) {
            metricsServer.stop();
        }
    }

    public Project getProject() {
        return m_project;
    }

    public LibraryConfig getLibConfigSettings() {
        return libConfigSettings;
    }

    protected void fireWorkspaceOpened() {
        X_fireEvent(new ProjectWorkspaceEvent(this, ProjectWorkspaceEvent.ProjectWorkspaceEventType.WORKSPACE_OPENED));
    }

    protected void fireWorkspaceClosed() {
        X_fireEvent(new ProjectWorkspaceEvent(this, ProjectWorkspaceEvent.ProjectWorkspaceEventType.WORKSPACE_CLOSED));
    }

    protected void fireCloseApplication() {
        X_fireEvent(new ProjectWorkspaceEvent(this, ProjectWorkspaceEvent.ProjectWorkspaceEventType.EXIT_APPLICATION));
    }

    protected int getHttpServerPort() {
        return m_httpPort;
    }

    @Override
    public boolean addPOSTProcessor(final POSTProcessor postProcessor) {
        if (m_httpServer != null) {
            return m_httpServer.addPOSTProcessor(postProcessor);
        }
        return false;
    }

    @Override
    public boolean removePOSTProcessor(final POSTProcessor postProcessor) {
        if (m_httpServer != null) {
            return m_httpServer.removePOSTProcessor(postProcessor);
        }
        return false;
    }

    @Override
    public void addProbeConfig(String id, Config resource) {
        if(m_httpServer!=null) {
            m_httpServer.addProbeConfig(id, resource);
        }
    }

    @Override
    public void removeProbeConfig(String id) {
        if(m_httpServer!=null) {
            m_httpServer.removeProbeConfig(id);
        }
    }

    @Override
    public boolean isAvailable() {
        if (m_httpServer != null) {
            return m_httpServer.isAvailable();
        }
        return false;
    }

    /**
     * Listeners run synchronously on the caller's thread; an exception thrown by one stops
     * delivery to the rest.
     */
    private void X_fireEvent(ProjectWorkspaceEvent event) {
        for (ProjectWorkspaceListener listener : m_listeners) {
            listener.workspaceEvent(event);
        }
    }

    protected void startHttpServer() {
        int port = -1;
        try{
            // An invalid configured port has already been reported by getSpecifiedHttpPort, so
            // startup just returns without a server.
            port = getSpecifiedHttpPort();
        }
        catch(ProjectException e) {
            return;
        }


        String strHttpBind = IDNUtils.encodeHost(System.getProperty("greenhat.net.httpbind"));
        // A blank bind address becomes null, which also selects the failure message that names
        // only the port.
        if (strHttpBind != null && strHttpBind.trim().equals("")) {
            strHttpBind = null;
        }

        // Create and start an HTTPServer instance
        try {
            // Only a negative port skips the server; the 0 that getSpecifiedHttpPort returns when
            // nothing is configured is passed to Server unchanged.
            if (port >= 0) {
                m_httpServer = new Server(strHttpBind, port, this);
                m_httpPort = m_httpServer.start();

                // Publishing the port back means a later getSpecifiedHttpPort returns it straight
                // away, because it is non-zero, instead of rereading the system property.
                GHTester.setHttpServerPort(m_httpPort);

                GHTester.console.writeln(ConsoleEventFactory.info(MessageFormat.format(GHMessages.ProjectWorkspace_httpServerListening,
                        Integer.toString(m_httpPort))));
            }
        } catch (Exception ex) {
            // A failure is logged, written to the console and added to the global problems model
            // as a warning; open() still goes on to doOpen.
            String msg = null;
            if (strHttpBind != null) {
                msg = MessageFormat.format(GHMessages.ProjectWorkspace_failedStartHttpServer, strHttpBind, Integer.toString(port));
                logger.log(Level.WARNING, msg);
            } else {
                msg = MessageFormat.format(GHMessages.ProjectWorkspace_failedToStartHttp, Integer.toString(port));
                logger.log(Level.WARNING, msg);
            }
            GHTester.console.writeln(ConsoleEventFactory.error(msg, ex));
            ProblemsModel.getGlobalModel().addProblem(new StartHTTPServerProblem(GHMessages.ProjectWorkspace_httpBindAddress, msg, ex, Problem.WARNING));
        }
    }

    private void startHealthMetricsServer() {
        // The metrics server runs only in Docker test runs with HEALTH_METRICS_PORT set; a
        // non-numeric value throws NumberFormatException, which is caught below and logged as
        // severe.
        if (!ContainerUtils.isDockerRunTests()) {
            return;
        }
        String thePort = System.getenv("HEALTH_METRICS_PORT");

        if(thePort == null) {
            return;
        }
        try {
            int port = Integer.parseInt(thePort);
            if (port >= 0) {
                metricsServer = new MetricsServer(port, this);
                int actualPort = metricsServer.start();
                logger.info("Started health and metrics server on port " + actualPort);
            }
        } catch (Exception e) {
            logger.severe("Failed to start health and metrics server due to exception: " + e);
        }
    }

    /**
     * Order of precedence: a non-zero port already known to GHTester, then the greenhat.http.port
     * property, else 0. For example, "8080" gives 8080, while "70000" or "abc" is reported and
     * throws ProjectException, and a blank property returns 0.
     */
    protected int getSpecifiedHttpPort() throws ProjectException{
        int port = GHTester.getHttpServerPort();
        if (port != 0){
            return port;
        }

        String portStr = System.getProperty("greenhat.http.port");
        if(StringUtils.isBlank(portStr)){
            return port;
        }

        // Stays null for an out-of-range number and holds the NumberFormatException for unparsable
        // text, so the problem records the cause only in the second case.
        Throwable t =  null;
        try{
            port = Integer.parseInt(portStr);
            if (port > -1 && port < 65536) {
                return port;
            }
        }catch(NumberFormatException e){
            t = e;
        }

        String msg = MessageFormat.format(GHMessages.ProjectWorkspace_httpPortSpecfied, "greenhat.http.port", portStr);

        GHTester.console.writeln(ConsoleEventFactory.error(msg));
        logger.log(Level.WARNING, msg);
        ProblemsModel.getGlobalModel().addProblem(new StartHTTPServerProblem(GHMessages.ProjectWorkspace_httpBindAddress, msg, t, Problem.WARNING));

        throw new ProjectException(msg);

    }

    public StubStatsPullReportManager getStubStatReportManager() {
        return stubStatReportManager;
    }

    public abstract JobModel<?> getJobModel();

    /**
     * Default used by the constructor when it builds the executor; subclasses override it.
     */
    public boolean isWorkbench(){
        return false;
    }

    /**
     * Null by default, and passed to the executor factory during construction.
     */
    protected ExecutionIdentifiers getExecutionIdentifiers(){
        return null;
    }
}
