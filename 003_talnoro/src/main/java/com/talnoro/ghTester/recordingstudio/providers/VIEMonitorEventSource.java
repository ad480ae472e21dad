/*
 * Registers a recording or routing rule with a VIE proxy and turns the results into monitor
 * events. `addMonitor` builds a command request from the source's domain and environment, the
 * proxy type, version, originator, condition and the activity set up by `Mode`. It sends the
 * request through `ServerEngineClient` when one is initialized, otherwise through the RTCP rules
 * client. On success, `RuleStateCallback` subscribes to the log poller for the activity, registers
 * a `ServerCallback` that forwards recorded events to the listener, and stores a teardown keyed by
 * monitor ID. `removeMonitor` runs and discards that teardown, which deletes the rule and both
 * subscriptions. A fatal registration result deletes any created rule and throws.
 */
package com.talnoro.ghTester.recordingstudio.providers;

import com.talnoro.a3.a3core.Port;
import com.talnoro.a3.a3core.ProxyRoutingRuleEndpointUtils;
import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3utils.ExternalProxySource;
import com.talnoro.a3.a3utils.ExternalProxySources;
import com.talnoro.common.Version;
import com.talnoro.config.Config;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventController;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.ghTester.dtcn.DB2zAgentUtils;
import com.talnoro.ghTester.dtcn.DTCNEditableResourceRegistry;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.proxy.JDBCProxyHelper;
import com.talnoro.ghTester.server.engine.ServerEngineClient;
import com.talnoro.permission.api.CurrentUser;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.greenhat.vie.comms.proxy.Proxy;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.greenhat.vie.comms.util.Utils;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.talnoro.ghTester.ant.vie.VieHttpException;
import com.ibm.rational.rit.rtcpclient.rules.RulesClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hc.core5.http.ParseException;

/**
 * A provider of monitorable events from VIE.
 *
 * This provider registers a callback with the active instance of
 * {@link VIEProxyEventServer}.
 *
 */
public class VIEMonitorEventSource implements MonitorableEventSource {

    private static final Logger logger = Logger.getLogger(VIEMonitorEventSource.class.getName());

    public final static Port EXPOSE_DOCKER_PORT = VIEProxyEventServer.EXPOSE_DOCKER_PORT;

    /**
     * Each mode sets the activity type and points the proxy at this client's event server, using
     * the host and port mapped by `ProxyRoutingRuleEndpointUtils`.
     */
    public enum Mode {
        RECORDING {
            @Override
            void configureActivity(Proxy.Activity.Builder activity, VIEProxyEventServer eventServer) {
                activity.setType(Proxy.Activity.Type.RECORDING);

                Proxy.RecordingActivity.Builder record = Proxy.RecordingActivity.newBuilder();

                record.setUrl(Utils.getDefaultVIERecordingUrl(ProxyRoutingRuleEndpointUtils.getSystemEnvironmentRuleHost(eventServer.getHost()), ProxyRoutingRuleEndpointUtils.getSystemEnvironmentRulePortMapping(eventServer.getPort())));

                // The DB2z filter is merged only for a DB2z activity. If building it fails, the
                // failure is logged and the recording continues without a filter.
                if (DB2zAgentUtils.isDB2zActivity()) {
                    try {
                        record.mergeDb2ZFilter(DB2zAgentUtils.buildDb2ZFilter(DTCNEditableResourceRegistry.getInstance().getProject()));
                    } catch (JDBCProxyHelper.IncompleteStubSettingsException | JDBCProxyHelper.UnboundDatabaseException e) {
                    	logger.log(Level.SEVERE, "Failed to build DB2zAgent Filter", e); //$NON-NLS-1
                    } finally {
                        // clear filter information when it has been used
                        DTCNEditableResourceRegistry.getInstance().setFilterRecording(null, null);
                    }
                }

                // clear filter information when it has been used
                DTCNEditableResourceRegistry.getInstance().setFilterRecording(null, null);

                activity.setRecording(record);
            }
        },
        ROUTING {
            @Override
            void configureActivity(Proxy.Activity.Builder activity, VIEProxyEventServer eventServer) {
                activity.setType(Proxy.Activity.Type.ROUTING);

                Proxy.RoutingActivity.Builder record = Proxy.RoutingActivity.newBuilder();

                Proxy.Address.Builder address = Proxy.Address.newBuilder();
                // Routing has a single destination: the event server's mapped host and port.
                address.setHost(ProxyRoutingRuleEndpointUtils.getSystemEnvironmentRuleHost(eventServer.getHost()));
                address.setPort(ProxyRoutingRuleEndpointUtils.getSystemEnvironmentRulePortMapping(eventServer.getPort()));

                record.addDestinations(address.build());

                activity.setRoutingActivity(record);
            }
        };

        abstract void configureActivity(Proxy.Activity.Builder activity, VIEProxyEventServer eventServer);
    }

    /**
     * Monitor ID to teardown. `RuleStateCallback.onSuccess` fills it and `removeMonitor` drains
     * it.
     */
    private final Map<String, Runnable> m_teardown = new HashMap<String, Runnable>();
    private final RulesClient rulesClient;
    private final ServerEngineClient serverEngineClient;
    private final VIEEventSupport m_vieEventSupport;
    private final Proxy.Condition m_condition;
    private final VIEProxyEventServer m_eventServer = VIEProxyEventServer.getInstance();
    private final ExternalProxySource m_source;
    private final Mode m_mode;
    /**
     * Current ServerExecution ID, needed for ServerEngineClient.createRule
     */
	private String serverExecutionId = null;

    public VIEMonitorEventSource(
            ExternalProxySource target,
            Proxy.Condition condition,
            VIEEventSupport vieEventSupport,
            Mode mode,
            ObjectCommunicatorImpl.SecurityToken securityToken) throws MalformedURLException {
    	this (target, condition, vieEventSupport, mode, securityToken, null);
    }
    
    public VIEMonitorEventSource(
            ExternalProxySource target,
            Proxy.Condition condition,
            VIEEventSupport vieEventSupport,
            Mode mode,
            ObjectCommunicatorImpl.SecurityToken securityToken, String serverExecutionId) throws MalformedURLException {
        // The stored base URL always ends with '/', so the poller lookups in the callbacks use
        // this normalized form. `rulesClient` is built from the URL as given.
        m_source = ExternalProxySources.newInstance(target.getDomain(), target.getEnvironment(), normalizeURL(target.getRtcpBaseURL()));
        m_condition = condition;
        m_vieEventSupport = vieEventSupport;
        serverEngineClient = ServerEngineClient.getInitializedInstance();
        // The rules client is created only when no server engine client is initialized. Rule
        // creation, deletion in `fatal` and teardown all choose their path by testing
        // `serverEngineClient`.
        rulesClient = serverEngineClient == null ?
        	RTCPClientManager.getInstance(target.getRtcpBaseURL()).getRulesClient() : null;
        this.serverExecutionId = serverExecutionId;
        this.m_mode = mode;
    }

    /**
     * An empty URL is returned unchanged. Otherwise one '/' is appended only if missing, so "a/b"
     * becomes "a/b/" and "a/b/" stays as it is.
     */
    private static String normalizeURL(String url) {
        if (url.isEmpty()) {
            return url;
        }

        StringBuilder query = new StringBuilder(url);
        if (query.charAt(query.length() - 1) != '/') {
            query.append('/');
        }
        return query.toString();
    }

    @Override
    public String getMonitorSourceType() {
        return null;
    }

    @Override
    public void addMonitor(String monitorId,
            Config config,
            MonitorEventListener listener,
            DirectionType initialDirection,
            SecurityContext securityContext)
    throws EventMonitorException {
        // Config and initial direction are not used; only the ID, listener and security context
        // are passed on.
        addMonitor(monitorId, listener, securityContext);
    }

    public void addMonitor(String monitorId,
            MonitorEventListener listener,
            SecurityContext securityContext)
    throws EventMonitorException {
        // Checked before any rule is requested, because the command carries this domain.
        if (StringUtils.isBlankOrNull(m_source.getDomain())) {
            throw new EventMonitorException("Unable to start recording as there is no domain selected in Project Settings.");
        }

        // A null security context gives a null token, which is passed on as is.
        ObjectCommunicatorImpl.SecurityToken securityToken = securityContext != null ? securityContext.getSecurityToken() : null;
        RuleStateCallback callback = new RuleStateCallback(monitorId,
                listener,
                m_vieEventSupport.getProxyType(),
                securityToken);

        if (serverEngineClient != null) {
        	// The callback receives the outcome of rule creation, so teardown and event forwarding
        	// are set up only once the rule exists.
        	serverEngineClient.createRule(getCommandBuilder(), serverExecutionId, callback);
        } else {
        	rulesClient.createRule(getCommandBuilder(), callback, ObjectCommunicatorImpl.SecurityToken.getTokenValue(securityToken));
        }
    }

    /**
     * A new builder is made per call, so each rule request gets a fresh originator and activity.
     */
    private Proxy.CommandRequest.Builder getCommandBuilder() {
        Proxy.CommandRequest.Builder command = Proxy.CommandRequest.newBuilder();
        command.setDomain(m_source.getDomain());
        command.setEnvironment(m_source.getEnvironment());
        command.setType(m_vieEventSupport.getProxyType());
        command.setVersion(Version.VERSION_STRING);
        command.setOriginator(getOriginator());
        command.setCondition(m_condition);
        Proxy.Activity.Builder activity = Proxy.Activity.newBuilder();
        m_mode.configureActivity(activity, m_eventServer);
        command.setActivity(activity);
        return command;
    }

    /** Get a request originator to identify the current user/host */
    Proxy.Originator.Builder getOriginator() {
        return getOriginatorBuilder();
    }

    /**
     * The host falls back to the localized "unknown" text when the local host name cannot be
     * resolved.
     */
    public static Proxy.Originator.Builder getOriginatorBuilder() {
        Proxy.Originator.Builder originator = Proxy.Originator.newBuilder();
        String thisHostname = GHMessages.RESTProxyRouter_unknown;
        try {
            thisHostname = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
        }
        originator.setHost(thisHostname);
        originator.setUser(CurrentUser.getInstance().getUserName());
        return originator;
    }

    /**
     * The entry is removed before it runs, so a second call for the same monitor returns false and
     * does nothing.
     */
    @Override
    public boolean removeMonitor(String monitorId) {
        Runnable sink = m_teardown.remove(monitorId);
        if (sink != null) {
            sink.run();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the messages reporting that the stubbing rule has been deleted.
     * @param stubType
     * @return List of messages
     */
    public static List<String> getStoppedRoutingMessages(String stubType) {
        // For example, stub type "HTTP" gives "HTTP " followed by the deleted-rule text. A null
        // type gives the text alone.
        String message1 = (stubType != null ? (stubType + " ") : "") + GHMessages.StubDefinition_StubbingRuleDeleted; //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$

        String message2 = GHMessages.StubDefinition_applicationTraffic;
        return Arrays.asList(
                new String[] { message1, message2 });
    }

    /**
     * Callback that posts rule activity to a monitor's listener.
     */
    private static final class ServerCallback implements VIEProxyEventServer.Callback {

        private final VIEEventSupport vieEventSupport;

        private final String monitorId;

        private final MonitorEventListener listener;

        private ServerCallback(
                String monitorId,
                MonitorEventListener listener,
                VIEEventSupport vieEventSupport) {
            this.monitorId = monitorId;
            this.listener = listener;
            this.vieEventSupport = vieEventSupport;
        }

        @Override
        public void eventReceived(EventController control, String source, String correlationId, List<PairValue<String, String>> properties, Object recordedEvent) {
            try {
                // A null result forwards nothing. Any `Throwable`, including a failed cast of
                // `recordedEvent`, is logged and passed to the listener at level 2 instead of
                // reaching the event server.
                List<UnmaskedMonitorEvent> events = this.vieEventSupport.createEvent(source, correlationId, properties, (Proxy.RecordedEvent) recordedEvent);
                if (events != null) {
                    for (UnmaskedMonitorEvent event : events) {
                        this.listener.eventReceived(control, this.monitorId, event);
                    }
                }
            } catch (Throwable e) {
                // log the error and report it to the listener
                logger.log(Level.WARNING, "Error processing event", e);
                this.listener.information(this.monitorId, GHMessages.VIEMonitorEventSource_errProcessingEvent, 2, e);
            }
        }
    }

    /**
     * Callback that handles rule registration status.
     */
    public final class RuleStateCallback extends
            CommsCallback<EventMonitorException> {

        private final MonitorEventListener listener;

        private final String monitorId;

        private final ObjectCommunicatorImpl.SecurityToken securityToken;

        public RuleStateCallback(String monitorId, MonitorEventListener listener, Proxy.ProxyType proxyType,
                ObjectCommunicatorImpl.SecurityToken securityToken) {
            super(VIEMonitorEventSource.this.m_source, VIEMonitorEventSource.this.m_vieEventSupport);
            this.listener = listener;
            this.monitorId = monitorId;
            this.securityToken = securityToken;
        }

        @Override
        protected void onSuccess(String activityId) {
            // Log lines from the poller for this activity reach the monitor's listener through
            // `log`.
            VIELoggingPoller.getInstance(m_source.getRtcpBaseURL()).addInterest(activityId, new VIELoggingPoller.LogEventListener() {
                @Override
                public void onLogEvent(String activityID, String source,
                        String message, int level) {
                    log(level, source, message);
                }
            });

            // The teardown is stored before the event listener is added, so `removeMonitor` can
            // undo both steps.
            m_teardown.put(this.monitorId, new TearDownRunnable(activityId, this.securityToken));
            m_eventServer.addListener(activityId, new ServerCallback(this.monitorId,
                    this.listener,
                    VIEMonitorEventSource.this.m_vieEventSupport));
        }

        @Override
        protected void log(int level, String sourceLabel, String message) {
            this.listener.information(this.monitorId, message, level, null);
        }

        /**
         * Deletion is attempted only when an activity ID came back. A deletion failure is reported
         * at level 1, and the exception carrying the original message is still thrown.
         */
        @Override
        protected void fatal(String message, String activityId)
        throws EventMonitorException {

            if (activityId != null) {
                try {
                    if (serverEngineClient != null) {
                    	serverEngineClient.deleteRule(serverExecutionId, activityId);
                    } else {
                    	rulesClient.removeRule(activityId, this.securityToken != null ? this.securityToken.securityToken : null);
                    }
                } catch (IOException | VieHttpException | URISyntaxException | ServerEngineClient.DeleteRulesException | ParseException e) {
                    this.listener
                    .information(this.monitorId,
                            "Could not delete routing rule", //$NON-NLS-1$
                            1,
                            e);
                }
            }
            throw new EventMonitorException(this.monitorId, message);
        }

        /**
         * Removes the rule and its listeners when the monitor is removed.
         */
        public final class TearDownRunnable implements Runnable {

            private final String activityId;

            /**
             * Volatile so that a teardown run on another thread sees the flag.
             */
            private volatile boolean disposed = false;

            private final ObjectCommunicatorImpl.SecurityToken securityToken;

            public TearDownRunnable(String activityId, ObjectCommunicatorImpl.SecurityToken securityToken) {
                this.activityId = activityId;
                this.securityToken = securityToken;
            }

            /**
             * Returns true only on the first call, so the rule deletion and the log lines happen
             * once per teardown.
             */
            private boolean doDispose() {
                boolean d = !this.disposed;
                this.disposed = true;
                return d;
            }

            @Override
            public void run() {

                if (doDispose()) {
                    try {
                        if (serverEngineClient != null) {
                        	serverEngineClient.deleteRule(serverExecutionId, activityId);
                        } else {
                        	rulesClient.removeRule(activityId, this.securityToken != null ? this.securityToken.securityToken : null);
                        }
                    } catch (IOException | VieHttpException | URISyntaxException | ServerEngineClient.DeleteRulesException | ParseException e) {
                        // Even if deleting the rule on the server fails, the local listeners are
                        // still removed, and "Removed rule from Server" is logged after the error.
                        log(1, Version.APP_NAME,
                                "Error removing rule from Server: " + e.getLocalizedMessage()); //$NON-NLS-1$
                    }
                    dispose();
                    log(0, Version.APP_NAME,
                            "Removed rule from Server"); //$NON-NLS-1$
                }
            }

            /**
             * Removing the poller interest also rewinds the poller's last request time.
             */
            protected void dispose() {
                m_eventServer.removeListener(this.activityId);
                VIELoggingPoller.getInstance(m_source.getRtcpBaseURL())
                .removeInterest(this.activityId);
            }
        }


    }

}
