/*
 * Lets the test framework call, publish to, receive from and watch an SAP system over RFC and
 * IDoc. saveState and restoreState map the connection settings to and from a Config.
 * getConnectionID rebuilds a config from those settings on every call to derive the ID that
 * SAPUtils, JCoGeneral, IDocPublisher and IDocServer use. Requests run RFCs on a fresh thread and
 * report back through the listener. Subscriptions go through a lazily created
 * SAPSubscriptionManager that either polls an IDoc server on receive or schedules repeated monitor
 * queries. Request listeners open routing sessions where each intercepted RFC carries its
 * EventController as a message property until sendReply or passThrough releases it.
 */
package com.talnoro.a3.sap;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.DefaultTransport;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Port;
import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3core.StubPortConfigurationMessageProvider;
import com.talnoro.a3.a3core.StubPortProvider;
import com.talnoro.a3.a3core.SubscribeFilterCompiler;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.ExternalProxySource;
import com.talnoro.a3.a3utils.ExternalProxySources;
import com.talnoro.a3.a3utils.ExternalProxyUser;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.sap.gui.SubscribeMode;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventController;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.ghTester.monitoring.IDocQuery;
import com.talnoro.ghTester.monitoring.MonitorIDocQuery;
import com.talnoro.ghTester.monitoring.SapRfcEventSupport;
import com.talnoro.ghTester.recordingstudio.providers.VIEMonitorEventSource;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.passthrough.Supervisor;
import com.talnoro.sap.JCo.JCoGeneral;
import com.talnoro.sap.component.RecordingStudioConfiguration;
import com.talnoro.sap.idoc.IDocMessageWrapper;
import com.talnoro.sap.idoc.IDocPublisher;
import com.talnoro.sap.idoc.IDocServer;
import com.talnoro.sap.nls.GHMessages;
import com.talnoro.sap.utils.SAPUtils;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.Wait;
import com.talnoro.utils.http.HTTPUtils;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.net.TestConnectionDiagnosticTool;
import com.talnoro.ghtester.rqm.execution.password.InvalidPasswordException;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.ghtester.rqm.execution.password.UnknownAlgorithmException;
import com.talnoro.utils.throwable.GHException;
import com.ibm.rational.rit.javaagent.ext.sap.shared.Conditions;
import com.sap.conn.jco.JCoException;

import java.net.URL;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

public final class SAPRFCTransport extends DefaultTransport implements MonitorableEventSource, SubscribeFilterCompiler, Supervisor, ExternalProxyUser, StubPortProvider, StubPortConfigurationMessageProvider {

	/**
	 * Value of TRANSPORT_MODE that marks a subscription as intercepting RFCs rather than IDocs;
	 * addFiltersToSubcriberConfig writes it and hasQueueSemantics reads it.
	 */
	private static final String MODE_RFC = "rfc";

	private static final String TRANSPORT_MODE = "payload_type";

	/**
	 * Monitor ID for the single monitor each session adds to its own new event source, so reusing
	 * the same ID across sessions does not clash.
	 */
	private static final String SYNTHETIC_ID = "SYNTHETIC_ID";

	/**
	 * Config key for the function name taken from an "__INPUT" filter; startSession refuses to
	 * start without it.
	 */
	private static final String RFC_NAME = "rfc_name";

	/**
	 * Config key for the filter's schema name, which startSession passes to SapRfcEventSupport.
	 */
	private static final String SCHEMA_NAME = "schema_name";

	private String m_host = null;

	private String m_password = null;

	private String m_username = null;

	/**
	 * These defaults hold only until restoreState, which overwrites them with whatever the config
	 * returns for each key.
	 */
	private String m_sysNo = "00";

	private String m_clientNumber = "00";

	private String m_language = "EN";

    private boolean m_tracing = false;

    private boolean m_isUnicode;

    /* IDOC settings */
    private String m_gwService;

    private String m_gwHost;

    private String m_progID;

    /**
     * Set only by restoreState from "metaSourceID"; when blank, publish uses the connection ID as
     * the metadata source.
     */
    private String m_metaConnectionID;
    
	/**
	 * canRecord returns false while this is empty, and testTransport skips its monitor function
	 * check while it is blank.
	 */
	private String idocMonitorFunction;

	private String tpName;

	/**
	 * "E" marks a Java stack (see isJavaStack); null reads back as "A" through getConnectionType.
	 */
	private String connectionType;

	/**
	 * Zero turns off the HTTP check in testTransport; restoreState defaults it to 50000.
	 */
	private int httpPort;

	/**
	 * getSubscriptionManager creates this on first use and reinitialise drops it. The manager's
	 * stop shuts its executor down for good, so the next use builds a fresh manager.
	 */
	private SAPSubscriptionManager subscriptionManager;

	private ExternalProxySource source;

	/**
	 * Maps each request listener to the Runnable that ends its RFC session; the synchronized
	 * wrapper lets listeners be added and removed from different threads.
	 */
	private final Map<TransportListener, Runnable> m_rfcSessions = Collections.synchronizedMap(new HashMap<TransportListener, Runnable>());

	/**
	 * Constructs the transport using the un-named empty config.
	 */
	public SAPRFCTransport() {
	}

	/**
	 * Constructs the transport from the specified config. It is recommended that, when loading a transport the
	 * factory methods provide for the creation of an empty configuration and the immediate restoration of
	 * the transport using <code>restoreState</code> as this will place the transport in a valid (yet 'default'
	 * configuration. If it is not possible to restore from the given configuration, the transport should not
	 * be used until the configuration is restored.
	 */
	public SAPRFCTransport(Config config) {
		this();

        try {
            // A ConfigException part way through leaves the settings read so far applied and the
            // rest at their earlier values.
            restoreState(config);
        } catch (ConfigException e) {
            /*
             * we assume that the transport is already set to a valid set of
             * defaults and do not need to revert anything at this time.
             */
        }
    }

    /**
     * Writes the current state to a configuration block.
     * 
     * @return The simple XML configuration.
     */
    @Override
	public Config saveState(Config config) {
        // Keys written here must match those read in restoreState; the password goes out through
        // encryptPassword and comes back through decryptPassword.
        Config ret = super.saveState(config);
        ret.set("Host", getHost());
		ret.set("SysNo", getSystemNumber());
		ret.set("Username", getUsername());
		ret.set("Password", encryptPassword(getPassword()));
		ret.set("ClientNo", getClientNo());
		ret.set("Language", getLanguage());
        ret.set("Tracing", isTracingEnabled());
        ret.set("progID", getProgID());
        ret.set("gwHost", getGWHost());
        ret.set("gwService", getGWService());
        ret.set("unicode", isUnicode());
        ret.set("metaSourceID", getMetadataID());
        ret.set("idoc_monitor_function",idocMonitorFunction);
        ret.set("tpname",getTpName());
        ret.set("connection_type",getConnectionType());
        ret.set("http_port",getHttpPort());
        return ret;
	}

	@Override
	public boolean isAvailable() {
		try {
			if (!super.isAvailable()) {
				return false;
			}
			// Registration is repeated on every availability check; any exception makes the
			// transport unavailable, with the exception message as the reason.
			SAPUtils.registerTransport(this);
		} catch (Exception e) {
			e.printStackTrace();
			setAvailabilityError(e.getMessage());
			return false;
		}
		return true;
	}

	@Override
	public String getDescription() {
		// Gives just the type in parentheses, for example "(T)" when getType returns "T".
		return new StringBuilder("(").append(getType()).append(")").toString();
	}

    @Override
	public void restoreState(Config config) throws ConfigException {
        // A null config keeps every current setting.
        if (config == null) {
            return;
        }

		// The host passes through IDNUtils.encodeHost before it is stored, so it is kept in
		// encoded form.
		setHost(IDNUtils.encodeHost(config.getString("Host")));
		setSystemNumber(config.getString("SysNo"));
		setUsername(config.getString("Username"));
		setPassword(decryptPassword(config.getString("Password")));
		setClientNo(config.getString("ClientNo"));
		setLanguage(config.getString("Language", "EN"));
        setTracingEnabled(config.getBoolean("Tracing", false));
        setProgramID(config.getString("progID"));
        setGatewayHost(config.getString("gwHost"));
        setGatewayService(config.getString("gwService"));
        // Unicode defaults to true when the key is absent, tracing to false and language to "EN".
        setIsUnicode(config.getBoolean("unicode", true));
        
        m_metaConnectionID = config.getString("metaSourceID");
		// Missing keys fall back to a fixed monitor function name and HTTP port 50000; connection
		// type and TP name may stay null, and their getters supply defaults.
		setIdocMonitorFunction(config.getString("idoc_monitor_function","Z_RGT_GREENHAT_IDOC_SEND"));
		setConnectionType(config.getString("connection_type"));
		setTpName(config.getString("tpname"));
		setHttpPort(config.getInt("http_port", 50000));
    }

    private void setIsUnicode(boolean useUnicode) {
        m_isUnicode = useUnicode;
    }

	private void setGatewayService(String gwService) {
		m_gwService = gwService;
	}

	private void setGatewayHost(String host) {
		m_gwHost = host;
	}

	private void setProgramID(String progID) {
		m_progID = progID;
	}

	public void setHost(String host) {
		m_host = host;
	}

	public void setPassword(String password) {
		m_password = password;
	}

	public void setSystemNumber(String sysNo) {
		m_sysNo = sysNo;
	}

	public void setUsername(String username) {
		m_username = username;
	}

	public void setClientNo(String clientNumber) {
		m_clientNumber = clientNumber;
	}

    private void setTracingEnabled(boolean enabled) {
        m_tracing = enabled;
    }

	private void setLanguage(String language) {
		m_language = language;
	}

    @Override
    public boolean messageListenersAreEqual(final TransportContext context1, final Config listenerConfig1, final TransportContext context2, final Config listenerConfig2) {
        // Returning false means no two listener configurations are ever treated as the same
        // listener.
        return false;
    }

    @Override
    public void delete() {
        // Stops the subscription manager after the base class deletes, so polling tasks and any
        // IDoc server do not outlive the transport.
        super.delete();
        reinitialise();
    }

    @Override
	public void reinitialise() {
		if (subscriptionManager != null) {
			// The field is cleared before stop runs, so later calls to getSubscriptionManager
			// build a new manager rather than reuse one whose executor is shut down.
			SAPSubscriptionManager tmp = subscriptionManager;
			subscriptionManager = null;

			tmp.stop();
		}
	}

	/**
	 * Runs one RFC per instance on its own thread so that sendRequest returns before the call
	 * completes.
	 */
	private class SendRequestThread extends Thread {

		private final A3Message m_message;

		private final TransportListener m_listener;

		public SendRequestThread(A3Message message, TransportListener listener) {
			super(GHMessages.SAPRFCTransport_SAPSendRequestThread);

			m_message = message;
			m_listener = listener;
		}

        @Override
        public void run() {
            try {
                // The connection ID is rebuilt from the settings current when the thread runs, not
                // when the request was made.
                final A3Message response = SAPUtils.invokeRFC(getConnectionID(), m_message);
                TransportEvent tme = new TransportEvent(this, response, getID());
                m_listener.onMessage(tme);

            } catch (Exception ex) {
                // Any failure goes to the same listener as an event carrying the exception message
                // and level 2, in place of a response.
                TransportEvent tme = new TransportEvent(this, ex.getMessage(), 2, getID());
                m_listener.onMessage(tme);
            }
        }



	}

	@Override
	public boolean sendRequest(CallingContext context, A3Message message, MessageFormatter requestFormatter, TransportListener listener, MessageFormatter replyFormatter, Wait maxWait) throws GHException {


		// Create the consumer thread
		SendRequestThread consumer = new SendRequestThread(message, listener);

		// Start the consumer thread
		consumer.start();

		// True only means the thread was started; the outcome arrives later through the listener.
		return true;
	}

	@Override
	public boolean publish(CallingContext context, A3Message message, MessageFormatter formatter, A3Message trigger) throws GHException {
		try {
			// With no metadata source set, the connection ID serves as both the sending connection
			// and the metadata source.
			String metaID = getMetadataID();
			if (StringUtils.isBlank(metaID)) {
				metaID = getConnectionID();
			}

			IDocPublisher.publish(getConnectionID(), metaID, message);
		} catch (Exception ex) {
			// Every exception from publishing is wrapped in a GHException.
			throw new GHException(ex);
		}
		return true;
	}

	@Override
	public void addMessageListener(CallingContext context, TransportListener listener, Config configuration, MessageFormatter formatter) throws GHException {
		// Only WATCH subscriptions start any work here; other subscriptions are served by receive.
		getSubscriptionManager().addListener(listener, configuration);
	}

	@Override
	public void removeMessageListener(final CallingContext context, final TransportListener listener)	throws GHException {
		getSubscriptionManager().removeListener(listener);
	}

	private synchronized SAPSubscriptionManager getSubscriptionManager() {
		// Synchronized so that concurrent first calls share one manager; later calls return the
		// cached one.
		return subscriptionManager = subscriptionManager == null ? new SAPSubscriptionManager() : subscriptionManager;
	}

	public String getHost() {
		return m_host;
	}

	public String getConnectionID() {
		// Builds a throwaway config from the current state on every call, so the ID reflects the
		// latest settings, including the password as saveState writes it.
		SimpleXMLConfig cfg = new SimpleXMLConfig();
		saveState(cfg);
		return SAPUtils.getConnectionID(cfg);
	}

	public String getSystemNumber() {
		return m_sysNo;
	}

	public String getClientNo() {
		return m_clientNumber;
	}

	public String getUsername() {
		return m_username;
	}

	public String getPassword() {
		return m_password;
	}

	public boolean isTracingEnabled() {
		return m_tracing;
	}

	public String getLanguage() {
		// A null language reads back as "EN".
		return m_language != null ? m_language : "EN";
	}

	/**
	 * Owns the scheduled polling for WATCH subscriptions and the cached IDoc server used by
	 * receive; reinitialise replaces it as a whole.
	 */
	private class SAPSubscriptionManager {
		private final SAPRFCTransport transport;

		private IDocServer m_idocServer;

		/**
		 * Keyed by listener so removeListener can cancel that listener's polling task.
		 */
		private final Map<TransportListener, ScheduledFuture<?>> subscriptions = new ConcurrentHashMap<>();

		/**
		 * A single thread runs every watch poll, so one slow query delays the others.
		 */
		private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

		public SAPSubscriptionManager() {
			this.transport = SAPRFCTransport.this;
		}

        /**
         * @param listener  the transport listener
         * @param configuration the SAP configuration
         */
		public void addListener(TransportListener listener, Config configuration) throws GHException {

			// The mode defaults to PARTICIPATE when the key is absent, and in that case nothing is
			// scheduled.
			SubscribeMode subscribeMode = configuration.getEnum(SubscribeMode.class, "subscribeMode", SubscribeMode.PARTICIPATE);
			if (subscribeMode == SubscribeMode.WATCH) {
				// this task polls for IDocs received during each period
				final SAPWatchSubscription subscription =
						new SAPWatchSubscription(configuration.getString("idocType", "*"), listener, new Date());

				// Polls start at once and repeat every pollInterval seconds (10 by default) for
				// the IDoc type pattern idocType ("*" by default). As with any
				// ScheduledExecutorService task, an exception thrown from one run suppresses all
				// later runs.
				subscriptions.put(listener,
						executor.scheduleAtFixedRate(subscription, 0, configuration.getInt("pollInterval", 10), TimeUnit.SECONDS));
			}
		}

		public void removeListener(TransportListener listener) throws GHException {
			if (subscriptions.containsKey(listener)) {
				// cancel(true) also interrupts a poll that is running at that moment.
				subscriptions.remove(listener).cancel(true);
			}
		}

		public synchronized void stop() {
			// Cleared before stopping so that a later getIDocServer starts a new server.
			if (m_idocServer != null) {
				IDocServer tmp = m_idocServer;
				m_idocServer = null;

				tmp.stop();
			}
			// shutdownNow cancels all scheduled polls and interrupts one in progress; the executor
			// cannot be reused afterwards.
			executor.shutdownNow();
		}

		private IDocServer getIDocServer() throws GHException {
			// A server, once made, is cached; a null result (no program ID) is not cached, so the
			// next call tries again.
			return m_idocServer = m_idocServer == null ? makeIDocServer() : m_idocServer;
		}

		private IDocServer makeIDocServer() throws GHException {
			try {
				// A server is started only when a program ID is set; otherwise null tells receive
				// that IDoc receipt is not configured.
				if (StringUtils.isNotBlank(transport.getProgID())) {
					IDocServer idocServer;
					idocServer = new IDocServer(transport.getConnectionID());
					idocServer.start();
					return idocServer;
				}

				return null;
			} catch (Exception e) {
				throw new GHException(e);
			}
		}

		/**
		 * Reports IDocs seen in consecutive time windows, so each poll covers only what arrived
		 * since the previous one ended.
		 */
		private class SAPWatchSubscription implements Runnable {

			private final String pattern;

			private final TransportListener listener;

			private Date lastPollEnd;

			final IDocQuery query;

			public SAPWatchSubscription(final String pattern, final TransportListener listener, final Date start) {
				this.pattern = pattern;
				this.listener = listener;
				this.lastPollEnd = start;
				this.query = new MonitorIDocQuery();
			}

			@Override
			public void run() {

				// Example with a 10 second interval and creation at t=0: the first run covers from
				// creation to its own start at about t=0, and the next covers from there to about
				// t=10. The windows touch, so no period is skipped.
				final Date now = new Date();
				final List<IDocQuery.IDocQueryResult> idocs = query.invokeQuery(transport,
						Collections.singletonList(pattern),
						RecordingStudioConfiguration.Direction.BOTH,
						lastPollEnd,
						now);
				// Moved forward only after the query returns, so the next window starts exactly
				// where this one ended.
				lastPollEnd = now;

				for (final IDocQuery.IDocQueryResult result: idocs) {
					// One event per result, in the order the query returned them.
					TransportEvent event = new TransportEvent(this, result.getMessage(), transport.getID());
					listener.onMessage(event);
				}
			}
		}

 	}

	@Override
	public void addMonitor(final String id, final Config config, final MonitorEventListener listener,
	                       final DirectionType initialDirection, final SecurityContext securityContext) throws EventMonitorException {
	}

	@Override
	public boolean removeMonitor(final String monitorId) throws EventMonitorException {
		return false;
	}

	@Override
	public String getMonitorSourceType() {
		return null;
	}

	/**
	 * @return the function that is run to turn record on
	 */
	public String getIDocMonitorFunction() {
		return idocMonitorFunction;
	}

	/**
	 * @param idocMonitorFunction the function to be run to turn record on
	 */
	  public void setIdocMonitorFunction(String idocMonitorFunction) {
		this.idocMonitorFunction = idocMonitorFunction;
	}

	public String getTpName() {
		// Null reads as empty; testTransport checks the raw field instead.
		return tpName == null ? "" : tpName;
	}

	public String getConnectionType() {
		// Null reads as "A"; only "E" makes isJavaStack true.
		return connectionType == null ? "A" : connectionType;
	}

	private void setTpName(String tpName) {
		this.tpName = tpName;
	}

	private void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}

	public boolean isJavaStack() {
		return "E".equals(getConnectionType());
	}

	public  boolean canRecord() {
		// Recording needs both a non-Java stack and a non-empty monitor function.
		if (!isJavaStack() && StringUtils.isNotEmpty(getIDocMonitorFunction())) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean hasQueueSemantics(TransportContext context, Config subscribeConfig) {
		// if the subscribe is for RFCs then it does not have queue semantics (non-participating)
		if (MODE_RFC.equals(subscribeConfig.getString(TRANSPORT_MODE))) {
			return false;
		}

		// For IDoc subscriptions, PARTICIPATE (the default) reports queue semantics and WATCH does
		// not.
		SubscribeMode mode = subscribeConfig.getEnum(SubscribeMode.class, "subscribeMode", SubscribeMode.PARTICIPATE);
		if (SubscribeMode.PARTICIPATE == mode) {
			return true;
		}

		return false;
	}

	@Override
	public A3Message receive(CallingContext context, Config configuration, MessageFormatter formatter, Wait waitMax) throws GHException, InterruptedException {
		// Fetching the server here starts it on the first receive when a program ID is set.
		IDocServer idocServer = getSubscriptionManager().getIDocServer();

		if (idocServer != null && !StringUtils.isBlank(getProgID())) {
			// Waits at most the time left on waitMax, in milliseconds; a null wrapper means
			// nothing arrived in time.
			IDocMessageWrapper messageWrapper = idocServer.poll(waitMax.remaining(), TimeUnit.MILLISECONDS);
			// A wrapper can carry a failure from the server in place of a message; that failure is
			// rethrown wrapped in a GHException.
			if (messageWrapper != null && messageWrapper.exception != null) {
				throw new GHException(messageWrapper.exception);
			}
			return messageWrapper != null ? messageWrapper.message : null;

		} else {
			// Reached when no program ID is set, so no IDoc server exists.
			throw new GHException(GHMessages.SAPRFCTransport_SAPTransportNotCofigReceiveIDoc);
		}
	}

	public int getHttpPort() {
		return httpPort;
	}

	public void setHttpPort(int httpPort) {
		this.httpPort = httpPort;
	}

	@Override
	public Transport.PassThroughConfiguration supportsPassThrough() throws GHException {
		return Transport.PassThroughConfiguration.PASS_THROUGH_ENABLED;
	}

	@Override
	public Supervisor getSupervisor() {
		// The transport is its own supervisor, so passThrough below handles held RFC calls.
		return this;
	}

	@Override
	public void setExternalProxySource(final ExternalProxySource externalProxySource) {
		// Stores the result of ExternalProxySources.copyOf, which startSession hands to each new
		// event source.
		this.source = ExternalProxySources.copyOf(externalProxySource);
	}

	@Override
	public ExternalProxySource getExternalProxySource() {
		return source;
	}

	@Override
	public void addRequestMessageListener(CallingContext context, TransportListener listener, Config configuration, MessageFormatter formatter) throws GHException {
		Runnable session;
		try {
			// A GHException passes through as it is; any other exception is wrapped.
			session = startSession(context, listener, configuration);
		} catch (GHException e) {
			throw e;
		} catch (Exception e) {
			throw new GHException(e);
		}
		// A listener registered twice keeps the new session; the old session is ended by running
		// its stopper after the replacement is stored.
		final Runnable dup = m_rfcSessions.put(listener, session);
		if (dup != null) {
			// should really log a warning here
			dup.run();
		}
	}

	@Override
	public void removeRequestMessageListener(CallingContext context, TransportListener listener) throws GHException {
		// Removing before stopping means a second removal for the same listener finds nothing and
		// does nothing; a RuntimeException while stopping is rethrown as a GHException.
		final Runnable session = m_rfcSessions.remove(listener);
		if (session != null) {
			try {
				session.run();
			} catch (RuntimeException e) {
				// should really log a warning here
				throw new GHException(e);
			}
		}
	}

	@Override
	public Config addFiltersToSubcriberConfig(final Config subscriberConfig, final Collection<Envelope<MessageFieldNode>> filters) {

		// Only filter sets made up entirely of RFCs change the config; IDoc or empty filter sets
		// come back untouched.
		if (isRfcs(filters)) {
			subscriberConfig.set(TRANSPORT_MODE, MODE_RFC);
			for (final Envelope<MessageFieldNode> msg: filters) {
				final MessageFieldNode body = msg.getBody();
				final String name = body.getName();
				// The first body whose name ends in "__INPUT" supplies the function name and the
				// schema name. For example, "MY_FUNC__INPUT" becomes "MY_FUNC". If none matches,
				// those keys stay unset and startSession later rejects the config.
				if (StringUtils.endsWith(name, "__INPUT")) {
					subscriberConfig.set(RFC_NAME, name.substring(0, name.length() - "__INPUT".length()));
					subscriberConfig.set(SCHEMA_NAME, body.getSchemaName());
					break;
				}
			}
		}

		return subscriberConfig;
	}

	private static boolean isRfcs(final Collection<Envelope<MessageFieldNode>> filters) {
		// is idocs if empty
		if (filters.isEmpty()) {
			return false;
		}

		// is rfcs if none are idocs
		for (final Envelope<MessageFieldNode> message: filters) {
			String schema = message.getBody().getSchemaName();
			if (IDocSchemaNameUtils.matchesSchemaSourceIdFormat(schema)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean sendReply(CallingContext context, A3Message replyMessage, A3Message receivedMessage, MessageFormatter formatter) throws GHException {
		// Only messages delivered by an RFC session carry a controller; for any other message
		// nothing is sent and false is returned.
		final EventController control = getController(receivedMessage);
		if (control != null) {
			// The reply is converted to a record event and passed to release on the controller
			// stored with the received message.
			control.release(SapRfcEventSupport.toRecordEvent(replyMessage));
			return true;

		} else {
			return false;
		}
	}

	private Runnable startSession(final CallingContext context, final TransportListener listener, final Config configuration) throws Exception {

		// Both keys are written by addFiltersToSubcriberConfig; a config without them cannot start
		// a session.
		final String usefulId = configuration.getString(SCHEMA_NAME);
		final String rfcName  = configuration.getString(RFC_NAME);

		if (usefulId == null || rfcName == null) {
			throw new GHException(GHMessages.SAPRFCTransport_noRfcDefined);
		}


		// The event source matches calls with a condition built from the function name, runs in
		// ROUTING mode, and uses the caller's security token.
		final VIEMonitorEventSource eventSource = new VIEMonitorEventSource(getExternalProxySource(), Conditions.toCondition(rfcName), new SapRfcEventSupport(usefulId), VIEMonitorEventSource.Mode.ROUTING, context.getSecurityToken());
		eventSource.addMonitor(SYNTHETIC_ID,
		                       new MonitorEventListener() {
			                       @Override
			                       public void information(String monitorId, String details, int level, Throwable cause) {
				                       // Status messages from the event source reach the listener
				                       // as transport events with their level.
				                       listener.onMessage(new TransportEvent(SAPRFCTransport.this, details, level, getID()));
			                       }

			                       @Override
			                       public void eventReceived(final EventController control, final String monitorId, final UnmaskedMonitorEvent event) {
			                    	   // Only an event whose controller is acquired here is
			                    	   // delivered. The controller is attached to the message
			                    	   // before delivery, so sendReply or passThrough can find it
			                    	   // when the listener answers.
			                    	   if (control.acquire()) {
			                    		 final A3Message message = event.getUnmaskedMessage();
				                       	 setController(message, control);
				                       	 listener.onMessage(new TransportEvent(SAPRFCTransport.this, message, getID()));
			                    	   }
			                       }
		                       }, context);

		// The returned Runnable is the only handle kept on the event source; running it removes
		// the monitor and so ends the session.
		return new Runnable() {

			@Override
			public void run() {
				eventSource.removeMonitor(SYNTHETIC_ID);
			}
		};
	}

	static void setController(final A3Message message, final EventController control) {
		// Locking on the message orders the property write in the monitor callback with reads made
		// by sendReply and passThrough on other threads.
		synchronized (message) {
			message.addProperty(EventController.class.getName(), control);
		}
	}

	static EventController getController(final A3Message message) {
		synchronized (message) {
			// Returns null when the message never passed through a session.
			return (EventController) message.getProperty(EventController.class.getName());
		}
	}

	@Override
	public void passThrough(final CallingContext context, final A3Message message, final MessageFormatter messageFormatter, final PassThroughProperties passThroughProperties) throws GHException {
		// Releases the held call with no reply argument, unlike sendReply; a message with no
		// controller is ignored.
		final EventController control = getController(message);
		if (control != null) {
			control.release();
		}
	}

	@Override
	public Port getDesiredStubPort() {
		return VIEMonitorEventSource.EXPOSE_DOCKER_PORT;
	}

	@Override
	public String getStubPortConfigurationMessage() {
		return GHMessages.SAPRFCTransport_stubPortMessage;
	}


	public boolean isUnicode() {
		return m_isUnicode;
	}

    /**
     * @return the gwService
     */
    public String getGWService() {
        return m_gwService;
    }

    /**
     * @return the gwHost
     */
    public String getGWHost() {
        return m_gwHost;
    }

    /**
     * @return the progID
     */
    public String getProgID() {
        return m_progID;
    }

    public String getMetadataID() {
        return m_metaConnectionID;
    }

    @Override
	public boolean testTransport(StringBuilder buffer) {
        try {
            // Java stacks need a TP name, a gateway host and a gateway service; each missing one
            // adds a note to the buffer, but the test carries on.
            if (isJavaStack()) {
                if (com.talnoro.utils.StringUtils.isBlankOrNull(tpName)) {
                    buffer.append(GHMessages.SAPRFCTransport_tpNameRequired).append("\n\n");
				}
                if (com.talnoro.utils.StringUtils.isBlankOrNull(m_gwHost)) {
                    buffer.append(GHMessages.SAPRFCTransport_ghHostRequired).append("\n\n");
				}

                if (com.talnoro.utils.StringUtils.isBlankOrNull(m_gwService)) {
                    buffer.append(GHMessages.SAPRFCTransport_gwServiceRequired).append("\n\n");
                }
            }
            final String url;

            // Registering and pinging through JCo is the main check; a JCoException here ends the
            // test as a failure.
            SAPUtils.registerTransport(this);
            JCoGeneral.ping(getConnectionID());

            // check HTTP
            if (getHttpPort() != 0 && !HTTPUtils.ping((url = new URL("http", getHost(), getHttpPort(), "/").toString()), 2000)) {
                buffer.append(MessageFormat.format(GHMessages.SAPRFCTransport_httpPingFailed, url)).append("\n\n");
			}


			// check the IDoc monitor function on non-Java stacks
			if (!isJavaStack()) {
				if (!com.talnoro.utils.StringUtils.isBlankOrNull(idocMonitorFunction)) {
					try {
						MonitorIDocQuery tempQ = new MonitorIDocQuery();
						tempQ.findTimeOffset(this);
					} catch (Exception e) {
						buffer.append(MessageFormat.format(GHMessages.SAPRFCTransport_idocMonitorFunctionProblem, e.getMessage())).append("\n\n");
					}
				}
			}
			
        } catch (final JCoException e) {
            // For JCo failures the cause's message is preferred when there is a cause.
            buffer.append(MessageFormat.format(GHMessages.SAPRFCTransport_unableConnToRemoteHost, e.getCause() == null ? e.getMessage() : e.getCause().getMessage()));
            TestConnectionDiagnosticTool.carryOutDiagnostics(getHost(), Integer.toString(getHttpPort()), buffer);
            return false;
        } catch (final Exception e) {
            buffer.append(MessageFormat.format(GHMessages.SAPRFCTransport_unableConnToRemoteHost, e.getMessage()));
            TestConnectionDiagnosticTool.carryOutDiagnostics(getHost(), Integer.toString(getHttpPort()), buffer);
            return false;
        } catch (final Error e) {
            buffer.append(MessageFormat.format(GHMessages.SAPRFCTransport_unableProcessSAPRequest, e.getMessage()));
            TestConnectionDiagnosticTool.carryOutDiagnostics(getHost(), Integer.toString(getHttpPort()), buffer);
            return false;
        }
        // Success is returned even when notes were appended above.
        buffer.append(MessageFormat.format(GHMessages.SAPRFCTransport_connSuccessfulTo, SAPRFCTransportTemplate.PHYSICAL_NAME));
        return true;
    }

	/**
	 * Encrypts the password unless it is tagged. In which case it just returns the tagged password. The result
	 * of this method is always a password which is appropriate for storing in a configuration even in the
	 * context where the password is tagged.
	 *
	 * @param password the password to encrypt if untagged
	 * @return the password appropriate for storing in a configuration.
	 */
    public static String encryptPassword(String password) {
        String pass = password;
        if (!TagUtils.containsTags(password)) {
            try {
				final com.talnoro.ghtester.rqm.execution.password.Password passObj = new Password();
				passObj.setPassword(password);

                pass = passObj.getEncryptedPassword();
            } catch (Throwable e) {
            	// nothing to do
            }
        }
        return pass;
    }

    /**
     * Decrypts the password if it is encrypted, otherwise returns it unchanged.
     *
	 * @param encryptedPassword the password to decrypt
	 * @return the decrypted password
	 */
	public static String decryptPassword(final String encryptedPassword) {
		String password = encryptedPassword;
		// Only values that Password recognises as encrypted are decrypted; anything else,
		// including null, comes back unchanged.
		if (encryptedPassword != null && com.talnoro.ghtester.rqm.execution.password.Password.isEncrypted(encryptedPassword)) {
			try {
				final com.talnoro.ghtester.rqm.execution.password.Password passObj = new com.talnoro.ghtester.rqm.execution.password.Password(encryptedPassword);
				password = passObj.getPassword();
			} catch (final UnknownAlgorithmException e) {
				// On an unknown algorithm or an invalid password, the stack trace is printed and
				// the input is returned as it was.
				e.printStackTrace();
			} catch (final InvalidPasswordException e) {
				e.printStackTrace();
			}
		}
		else {
			password = encryptedPassword;
		}

		return password;
	}

}
