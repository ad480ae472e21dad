/*
 * Hands out SlaveAPI clients for agent URLs, either by connecting straight to an engine that is
 * already running or by asking the application factory on the agent's host to spawn a test engine
 * and then waiting for it to report its event URL. Each spawn is handled by an AppFactoryAgent,
 * which registers a POST processor on the shared container services at a fresh monitor URL under
 * the master URL and receives the started and exited events through its callbacks. Created APIs
 * are cached by the URL's external form. Agents whose engines started are queued so that dispose
 * can kill them, and an exit event removes both the agent and its cached API. Start and stop
 * timeouts come from system properties.
 */
package com.talnoro.ghTester.performance.api;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.appfactory.APIException;
import com.talnoro.appfactory.ApplicationFactoryEventProcessor;
import com.talnoro.appfactory.http.HTTPApplicationFactoryAPI;
import com.talnoro.appfactory.http.HTTPEventPOSTProcessor;
import com.talnoro.appfactory.messages.ApplicationExitedEvent;
import com.talnoro.appfactory.messages.ApplicationHeartbeatEvent;
import com.talnoro.appfactory.messages.ApplicationMessageEvent;
import com.talnoro.appfactory.messages.ApplicationStartedEvent;
import com.talnoro.appfactory.messages.ApplicationSuspendedEvent;
import com.talnoro.appfactory.messages.KillApplicationRequest;
import com.talnoro.appfactory.messages.KillApplicationResponse;
import com.talnoro.appfactory.messages.StartApplicationRequest;
import com.talnoro.appfactory.messages.StartApplicationResponse;
import com.talnoro.ghTester.httpserver.ContainerServices;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.api.http.HttpSlaveAPI;
import com.talnoro.ghTester.performance.api.http.SlaveAPI;
import com.talnoro.licence.AgentSpawnedAppType;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.webserver.POSTProcessor;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SlaveAPIFactory {
    /**
     * Seconds that start waits for the started event; defaults to 30 when the system property is
     * absent.
     */
    private static final int s_startTimeout;
    /**
     * Seconds that killProcess waits for the exit event after a kill is accepted; defaults to 5.
     */
    private static final int s_stopTimeout;

    static {
        s_startTimeout = GeneralUtils.getSystemPropertyInt("greenhat.ptc.te.start.timeout", 30);
        s_stopTimeout = GeneralUtils.getSystemPropertyInt("greenhat.ptc.te.stop.timeout", 5);
    }

    /**
     * Key is url.toExternalForm(), so URLs spelled differently get separate entries; an exit event
     * removes the entry so the next create spawns a new engine.
     */
    private final ConcurrentHashMap<String, HttpSlaveAPI> m_createdAPIs;
    /**
     * Holds only agents whose start succeeded; dispose walks this queue, and applicationExited
     * removes from it concurrently.
     */
    private final ConcurrentLinkedQueue<AppFactoryAgent> m_factoryAgents;
    private URL m_masterURL;
    private final ContainerServices m_httpServices;
    private final AtomicInteger m_applicationFactoryRequestId = new AtomicInteger(0);
    private final SecurityContext securityContext;

    /**
     * One spawn attempt per instance: both latches are one-shot, so an agent is not reused after
     * start.
     */
    private class AppFactoryAgent implements ApplicationFactoryEventProcessor {
        /**
         * Released by either the started or the exited event; start tells them apart by checking
         * whether m_applicationEventURL was set.
         */
        private final CountDownLatch m_startLatch = new CountDownLatch(1);
        /**
         * Released only by the exit event; a zero count makes killProcess skip the kill request.
         */
        private final CountDownLatch m_exitLatch = new CountDownLatch(1);
        /**
         * Written on the event thread and read by start after the latch await, which gives the
         * read a happens-before edge to the write.
         */
        private String m_applicationEventURL = null;
        private int m_processId;
        private POSTProcessor m_processor;
        private final URL m_agentURL;
        HTTPApplicationFactoryAPI m_appFactoryAPI;

        /**
         * The factory is addressed at the agent's host and port only; the agent URL's path is used
         * in start to choose the application name instead.
         */
        public AppFactoryAgent(URL agentURL) {
            m_agentURL = agentURL;

            // assume the path is the root
            m_appFactoryAPI = new HTTPApplicationFactoryAPI("http://" + m_agentURL.getAuthority());
        }

        /**
         * Returns a client bound to the event URL that the spawned engine reports, or throws after
         * killing it if no started event arrives within timeout seconds.
         */
        public HttpSlaveAPI start(int timeout) throws SlaveAPIFactoryException {
            String application = AgentSpawnedAppType.TEST_ENGINE.typeName();
            String path = m_agentURL.getPath();

            if (!path.equals("/") && !path.equals("")) {
                application += "/";
                application += path.substring(1);
            }

            URL appMonitorURL = null;
            try {
                appMonitorURL = new URL(m_masterURL, Integer.toString(m_applicationFactoryRequestId.getAndIncrement()));
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            }

            m_processor = new HTTPEventPOSTProcessor(this, appMonitorURL);
            // The processor is registered before the start request is sent, so that a started
            // event arriving quickly is not missed.
            m_httpServices.addPOSTProcessor(m_processor);

            // The engine gets its own agent URL through -agentURL, and the monitor URL tells the
            // factory where to post events for this process.
            StartApplicationRequest sar = new StartApplicationRequest(application, new String[] { "-agentURL", m_agentURL.toExternalForm() }, appMonitorURL.toExternalForm());

            StartApplicationResponse rep;
            try {
                rep = m_appFactoryAPI.startApplication(sar);
            } catch (APIException ex) {
                throw new SlaveAPIFactoryException(MessageFormat.format(GHMessages.SlaveAPIFactory_couldNotStartAgent, application, ex.getMessage()), ex);
            }

            // Stored before waiting so that killProcess can target this process if the wait fails.
            m_processId = rep.getProcessId();

            // A status of 0 means the factory accepted the request; any other value is reported
            // with the factory's error text.
            if (rep.getStatus() == 0) {
                try {
                    // A false result (timeout), or a release caused by an exit event before any
                    // started event, leaves no usable URL, so the process is killed and start
                    // fails.
                    if (m_startLatch.await(timeout, TimeUnit.SECONDS) && m_applicationEventURL != null) {
                        return new HttpSlaveAPI(m_applicationEventURL, securityContext);
                    } else {
                        try {
                            // killProcess also removes the POST processor in its finally block,
                            // whether or not the kill succeeds.
                            killProcess(s_stopTimeout);
                        } catch (APIException apie) {
                            throw new SlaveAPIFactoryException(MessageFormat.format(GHMessages.SlaveAPIFactory_agentDidNotStartAndKilled, application), apie);
                        }

                        throw new SlaveAPIFactoryException(MessageFormat.format(GHMessages.SlaveAPIFactory_agentDidNotStart, application));
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so that callers further up still see the
                    // interruption.
                    Thread.currentThread().interrupt();
                    throw new SlaveAPIFactoryException(MessageFormat.format(GHMessages.SlaveAPIFactory_interruptReceived, application));
                }
            } else {
                throw new SlaveAPIFactoryException(MessageFormat.format(GHMessages.SlaveAPIFactory_couldNotStartAgent, application, rep.getErrorText()));
            }
        }

        /**
         * Called by X_createHttpAPI after a failed start, covering paths that threw before
         * killProcess could remove the processor.
         */
        public void stopListeningForEvents() {
            m_httpServices.removePOSTProcessor(m_processor);
        }

        @Override
        public void applicationExited(ApplicationExitedEvent event) {
            // Exit clears the cache entry and the agent, and it releases both latches so that a
            // start or killProcess that is waiting returns at once.
            m_factoryAgents.remove(this);
            m_createdAPIs.remove(m_agentURL.toExternalForm());

            m_startLatch.countDown();
            m_exitLatch.countDown();
        }

        @Override
        public void applicationStarted(ApplicationStartedEvent event) {
            m_applicationEventURL = event.getEventURL();
            m_startLatch.countDown();
        }

        @Override
        public void applicationHeartbeat(ApplicationHeartbeatEvent event) {
        }

        @Override
        public void applicationSuspended(ApplicationSuspendedEvent event) {
        }

        @Override
        public void applicationMessage(ApplicationMessageEvent event) {
        }

        /**
         * Sends a kill only if no exit was seen, and waits for the exit only when the factory
         * returns status 0. A timeout in that wait returns quietly, and the processor is always
         * unregistered.
         */
        public void killProcess(int timeout) throws APIException, InterruptedException {
            try {
                if (m_exitLatch.getCount() != 0) {
                    KillApplicationRequest sar = new KillApplicationRequest(m_processId);

                    KillApplicationResponse rep = m_appFactoryAPI.killApplication(sar);

                    if (rep.getStatus() == 0) {
                        m_exitLatch.await(timeout, TimeUnit.SECONDS);
                    }
                }
            } finally {
                m_httpServices.removePOSTProcessor(m_processor);
            }
        }
    }

    /**
     * A master URL that cannot be parsed becomes an IllegalArgumentException, so a constructed
     * factory always holds a parsed base URL.
     */
    public SlaveAPIFactory(String masterURL, ContainerServices httpServices, SecurityContext securityContext) {
        try {
            m_masterURL = new URL(masterURL);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(MessageFormat.format(GHMessages.SlaveAPIFactory_urlInvalid, masterURL));
        }

        m_createdAPIs = new ConcurrentHashMap<>();
        m_factoryAgents = new ConcurrentLinkedQueue<>();
        m_httpServices = httpServices;
        this.securityContext = securityContext;
    }

    public SlaveAPI create(String slaveURL) throws SlaveAPIFactoryException {
        URL url;
        try {
            url = new URL(slaveURL);
        } catch (MalformedURLException ex) {
            throw new SlaveAPIFactoryException(MessageFormat.format(GHMessages.SlaveAPIFactory_invalidAgent, slaveURL, ex.getMessage()));
        }

        // A cached client is returned without any check that its engine is still alive; exit
        // events are what remove stale entries.
        if (m_createdAPIs.containsKey(url.toExternalForm())) {
            return m_createdAPIs.get(url.toExternalForm());
        }

        if (url.getProtocol().equals("http")) {
            HttpSlaveAPI api = X_createHttpAPI(url);

            if (api != null) {
                m_createdAPIs.put(url.toExternalForm(), api);
            }

            return api;
        } else {
            throw new SlaveAPIFactoryException(MessageFormat.format(GHMessages.SlaveAPIFactory_unsupportedProtocol, slaveURL));
        }
    }

    /**
     * An APIException is ignored per agent. After an interrupt the loop goes on, but later awaits
     * then throw at once, so those kills are sent without waiting for the exit.
     */
    public void dispose() {
        for (AppFactoryAgent afa : m_factoryAgents) {
            try {
                afa.killProcess(s_stopTimeout);
            } catch (APIException ex) {
                // nothing we can do
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * A path starting with "/&&" connects directly to the authority's root without spawning
     * anything, and such clients are never added to m_factoryAgents.
     */
    private HttpSlaveAPI X_createHttpAPI(URL url) throws SlaveAPIFactoryException {
        String path = url.getPath();

        if(path.startsWith("/&&")) {
            return new HttpSlaveAPI("http://" + url.getAuthority(), securityContext);
        } else {
            //we need to start this engine.
            AppFactoryAgent appFactoryAgent = new AppFactoryAgent(url);

            try {
                HttpSlaveAPI ret = appFactoryAgent.start(s_startTimeout);
                // The agent is queued only after a successful start, so dispose never targets a
                // failed spawn.
                m_factoryAgents.add(appFactoryAgent);
    
                return ret;
            } catch (SlaveAPIFactoryException ex) {
                appFactoryAgent.stopListeningForEvents();
    
                throw ex;
            }
        }
    }
}
