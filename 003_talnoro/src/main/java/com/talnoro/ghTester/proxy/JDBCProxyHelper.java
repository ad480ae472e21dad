/*
 * Builds, looks up and removes JDBC proxy routing rules so that database traffic can be recorded,
 * learned or simulated. Subclasses supply the transport through createRule, deleteRule, getRule
 * and getRules, and this class decides which rule matches a connection and what each request
 * holds. setMode and alterMode verify the stub settings, turn the project's domain, environment
 * and pool parameters into a CommandRequest through setupActivity, and send it with createRule.
 * getFirstRule matches existing rules by connection URL and, when configured, by z/OS condition,
 * and setMode can ask the user before it replaces a rule owned by another activity. Other helpers
 * list the registered proxies and resolve a logical database id into tag-resolved pool parameters.
 */
package com.talnoro.ghTester.proxy;

import com.talnoro.a3.a3core.ProxyRoutingRuleEndpointUtils;
import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.dtcn.DB2zAgentUtils;
import com.talnoro.ghTester.environment.model.BindingEnvironment;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.gui.DatabaseConnectionPoolPhysicalHostTranslator;
import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.gui.resourceviewer.dbconnectionpool.DatabaseConnectionPoolEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.registries.DbConnectionPoolRegistry;
import com.talnoro.ghTester.proxy.utils.JDBCConditionBuilder;
import com.talnoro.ghTester.recordingstudio.providers.VIELoggingPoller;
import com.talnoro.ghTester.recordingstudio.providers.VIELoggingPoller.LogEventListener;
import com.talnoro.ghTester.recordingstudio.providers.VIEProxyEventServer;
import com.talnoro.ghv.jdbc.common.StoredProcedureConstants.FLAG;
import com.talnoro.ghv.jdbc.common.StoredProcedureHelper;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.permission.api.CurrentUser;
import com.talnoro.swing.ui.GHOptionPane;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.greenhat.vie.comms.proxy.Proxy;
import com.greenhat.vie.comms.proxy.Proxy.Activity;
import com.greenhat.vie.comms.proxy.Proxy.CommandRequest;
import com.greenhat.vie.comms.proxy.Proxy.CommandResponse;
import com.greenhat.vie.comms.proxy.Proxy.Condition;
import com.greenhat.vie.comms.proxy.Proxy.JDBCActivity;
import com.greenhat.vie.comms.proxy.Proxy.Originator;
import com.greenhat.vie.comms.proxy.Proxy.Registration;
import com.greenhat.vie.comms.proxy.Proxy.RegistrationList;
import com.greenhat.vie.comms.proxy.Proxy.Rule;
import com.greenhat.vie.comms.proxy.Proxy.RuleList;
import com.greenhat.vie.comms.proxy.util.HostConditionBuilder;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.greenhat.vie.comms.util.Utils;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.talnoro.ghTester.ant.vie.VieHttpException;
import com.ibm.rational.rit.rtcpclient.proxies.ProxiesClient;
import com.ibm.rational.rit.rtcpclient.rules.RulesClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.hc.core5.http.ParseException;

/*
 * Abstract class to contain the common execution logic for setting up DB
 * simulation. Subclasses provide how rules are created, deleted and queried.
 */
public abstract class JDBCProxyHelper {

	/**
	 * The logger takes the class name and traces entry and exit for most public operations.
	 */
	private static final String CLASS = JDBCProxyHelper.class.getName();
	private static final Logger log = Logger.getLogger(CLASS);

	/**
	 * Supplies the security token sent with the proxy registration query, or null when the context
	 * has no token.
	 */
	protected final SecurityContext securityContext;
	/**
	 * Source of the domain, the current environment, the server URL and the connection pool
	 * registries used by every request.
	 */
	protected final Project project;

	public JDBCProxyHelper(Project project, SecurityContext securityContext) {
		this.project = project;
		this.securityContext = securityContext;
	}

	/**
	 * Subclasses send the built request and report the outcome to the callback; setMode only logs
	 * a failure from here, while alterMode rethrows it wrapped.
	 */
	protected abstract void createRule(CommandRequest.Builder commandRequest, RulesClient.Callback<Exception> callback) throws Exception;

	/**
	 * Removes the rule for one activity id; setMode catches the InterruptedActivityException and
	 * only logs it, so a failed delete does not stop a new rule from being created.
	 */
	public abstract void deleteRule(String activityId) throws InterruptedActivityException;

	/**
	 * Fetches the server's response for one activity id; checkRule turns each of these checked
	 * exceptions into UnableToContactGHServerException.
	 */
	protected abstract Proxy.CommandResponse getRule(String activityId) throws IOException, VieHttpException, URISyntaxException, ParseException;

	/**
	 * May return null, which getFirstRule treats the same as an empty list.
	 */
	protected abstract RuleList getRules() throws UnableToContactGHServerException;

	/**
	 * Reads the JDBC mode of the matched rule's first activity, and gives INACTIVE when no rule
	 * matches this connection.
	 */
	public JDBCProxyMode getMode(DbConnectionPoolParameters params) throws UnableToContactGHServerException {
		log.entering(CLASS, "getMode");
		Rule rule = getFirstRule(params);
		if (rule != null) {
			Activity activity = rule.getActivities(0);
			return JDBCProxyMode.getModeFromMode(activity.getJdbcActivity().getMode());
		} else {
			return JDBCProxyMode.INACTIVE;
		}
	}

	/**
	 * Same lookup as getMode, but returns the whole rule, or null when nothing matches.
	 */
	public Rule getRule(DbConnectionPoolParameters params) throws UnableToContactGHServerException {
		log.entering(CLASS, "getRule");
		return getFirstRule(params);
	}

	/*
	 * Returns the first rule whose condition matches the connection URL (and
	 * the z/OS configuration, if one is set) and which has an Activity with
	 * Type JDBC.
	 */
	private Rule getFirstRule(DbConnectionPoolParameters params) throws UnableToContactGHServerException {
		// The rules are fetched again on every call, so the result always reflects the server's
		// current state.
		RuleList rules = getRules();
		if (rules != null) {
			String expectedUrl = params.getResolvedURL();
			for (Rule rule : rules.getRulesList()) {

				Proxy.Condition condition = rule.getCondition();
				if (findURLCondition(condition, expectedUrl)) {
					//now see if this rule has db params that match our current one
					JDBCConditionBuilder jdbcBuilder = new JDBCConditionBuilder();
					// A null result means the parameters carry no z/OS configuration, and the URL
					// alone then decides the match.
					Condition zosCondition = jdbcBuilder.buildZOSConfigurationConditionForDB2(params);
					// Without z/OS, the first rule in list order whose URL matches and which has
					// any JDBC activity is returned.
					if (zosCondition == null) {
						//no zos configured
						for (Activity activity : rule.getActivitiesList()) {
							switch (activity.getType()) {
							case JDBC:
								return rule;
							default:
							}
						}
					} else {
						// With z/OS configured, the rule's condition must also match the DB2 z/OS
						// parameters before its activities are checked.
						if (jdbcBuilder.doesZOSConditionMatchDBParams(condition, params)) {
							for (Activity activity : rule.getActivitiesList()) {
								switch (activity.getType()) {
								case JDBC:
									return rule;
								default:
								}
							}
						}
					}

				}
			}
		}
		// Reached when the rule list is null or empty, or when no rule meets both tests.
		return null;

	}

	/**
	 * Searches the condition tree depth-first, first branch then second, and accepts a URL leaf
	 * that equals the given URL anywhere in it, whatever the type of its parent. An AND of a URL
	 * condition and a z/OS condition, as setupActivity builds, therefore matches through its first
	 * branch. URL must be non-null.
	 */
	private boolean findURLCondition(Proxy.Condition condition, String URL) {
		if (condition.getType() == Proxy.Condition.Type.URL) {
			if (URL.equalsIgnoreCase(condition.getStringCondition())) {
				return true;
			}
		}

		if (condition.hasFirstCondition()) {
			if (findURLCondition(condition.getFirstCondition(), URL)) {
				return true;
			}
		}

		if (condition.hasSecondCondition()) {
			if (findURLCondition(condition.getSecondCondition(), URL)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Passes empty stub name and id, no retry count, and removeInterests true, so going inactive
	 * also drops the log listener interest later.
	 */
	public void setMode(JDBCProxyMode mode, DatabaseStubResource resource,
			DbConnectionPoolParameters params, String activityId, boolean storeInactive, String filterId, LogEventListener logListener) throws IncompleteStubSettingsException, UnableToContactGHServerException, InterruptedActivityException {
		setMode(mode, resource, params, activityId, "", "", storeInactive, 0, filterId, logListener, true);
	}
	
	/**
	 * Passes no filter id and no log listener, and removeInterests false, so the log interests for
	 * this activity are left in place.
	 */
	public void setMode(JDBCProxyMode mode, DatabaseStubResource resource,
			DbConnectionPoolParameters params, String activityId, String resName, String resId, boolean storeInactive) throws IncompleteStubSettingsException, UnableToContactGHServerException, InterruptedActivityException {
		setMode(mode, resource, params, activityId, resName, resId, storeInactive, 0, null, null, false);
	}

	/**
	 * Order matters: an existing rule for the same connection is cleared before a new rule is
	 * built, so the server keeps one rule per connection.
	 */
	private void setMode(JDBCProxyMode mode, DatabaseStubResource resource,
			DbConnectionPoolParameters params, String activityId, String resName, String resId, boolean storeInactive, int tryAttempts, String filterId, LogEventListener logListener, boolean removeInterests) throws IncompleteStubSettingsException, UnableToContactGHServerException, InterruptedActivityException {
		log.entering(CLASS, "setMode");
		// SIMULATE is refused here; a simulation rule has to be created through the alterMode
		// overload that takes a resource.
		if (mode == JDBCProxyMode.SIMULATE) {
			throw new IllegalArgumentException(GHMessages.JDBCProxyHelper_simuMode);
		}

		// Looks for a rule that already covers this connection, whichever activity owns it.
		Rule oldRule = getFirstRule(params);
		if (oldRule != null) {

			JDBCActivity oldJdbcActivity = oldRule.getActivities(0).getJdbcActivity();
			// When the owner differs from activityId, that rule is deleted below; the user is
			// asked first only while the workbench runs, so headless runs delete it without
			// asking.
			String oldActivityId = oldJdbcActivity.getId();

			// Check to see if the rule exists but with another ID.
			if (!oldActivityId.equals(activityId)) {
				// Ask the user before deleting a rule that belongs to another
				// activity.
				if (PlatformUI.isWorkbenchRunning()) {
					JFrame parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame();
					JDBCProxyMode currentMode = JDBCProxyMode.getModeFromMode(oldJdbcActivity.getMode());
					// These placeholders remain when the rule has no originator or lacks a user or
					// host.
					String user = GHMessages.JDBCProxyHelper_unknownUser;
					String host = GHMessages.JDBCProxyHelper_unknownHost;

					Originator origin = oldRule.getOriginator();
					if (origin != null) {
						if (origin.hasUser()) {
							user = origin.getUser();
						}

						if (origin.hasHost()) {
							host = origin.getHost();
						}
					}

					String title = GHMessages.JDBCProxyHelper_interruptDB;
					String message = GHMessages.JDBCProxyHelper_anotherActivity;
					// The message is filled with the other rule's mode display name, then its user
					// and host.
					message = MessageFormat.format(message, currentMode.getDisplayName(),user,host);
					int choice = GHOptionPane.showOptionDialog(parent, 
							message, 
							title, 
							JOptionPane.OK_CANCEL_OPTION, 
							JOptionPane.QUESTION_MESSAGE , 
							null, new String[] {GHMessages.JDBCProxyHelper_yes, GHMessages.JDBCProxyHelper_no} , GHMessages.JDBCProxyHelper_yes);
					// Any answer other than yes, including closing the dialog, aborts with
					// InterruptedActivityException before anything is deleted.
					if ( choice != JOptionPane.YES_OPTION ) {
						throw new InterruptedActivityException(GHMessages.JDBCProxyHelper_activityCancelled);
					}
				}

				// A failed delete is only logged, and setMode goes on to write its own rule.
				try {
					deleteRule(oldActivityId);
				}
				catch( InterruptedActivityException e ) {
					log.log(Level.WARNING, "Caught exception deleting activity", e);
				}
				
			} 
		} 

		// INACTIVE without storeInactive deletes this activity's rule and returns without sending
		// anything; with storeInactive, an INACTIVE rule is written instead.
		if ((mode == JDBCProxyMode.INACTIVE) && !storeInactive) {
			try {
				deleteRule(activityId);
			}
			catch( InterruptedActivityException e ) {
				log.log(Level.WARNING, "Caught exception deleting activity", e);
			}

			return;
		}

		// Stub URL and schema are required only for an active mode, so an INACTIVE rule can be
		// stored with incomplete stub settings.
		if (mode != JDBCProxyMode.INACTIVE) {
			verifyStubSettings(params);
		}

		// Domain and environment display name scope the rule; setupActivity rejects a blank
		// domain.
		final String domain = this.project.getProjectDefinition().getDomain();
		final String env = this.project.getEnvironmentRegistry()
				.getEnvironmentDisplayName(
						this.project.getEnvironmentRegistry().getEnvironment().getId());

		// Convert the GH activity into the RTCP activity representation
		CommandRequest.Builder commandRequest = setupActivity(mode, resource,
				params, activityId, domain, env, resName, resId, false, null, filterId, logListener, removeInterests);

		try {
			// onFailure rethrows so the error reaches the catch below, where setMode logs it and
			// returns normally, and the caller never sees it.
			createRule(commandRequest, new RulesClient.Callback<Exception>() {

				@Override
				public void onSuccess(CommandResponse response) throws Exception {
					String status = response.getStatus();
					log.exiting(CLASS, "setMode", status);
				}

				@Override
				public void onFailure(Exception t) throws Exception {
					throw t;
				}
			});
		} catch (Exception e) {
			log.log(Level.SEVERE, "Caught exception while setting mode", e);
		}
		// Logged even when createRule failed, since the exception was swallowed above.
		log.exiting(CLASS, "setMode");
	}
	
	/**
	 * Rejects SIMULATE, passes no resource, names or flags, and uses the agent filter id as the
	 * DB2z filter id.
	 */
	public void alterMode(JDBCProxyMode mode, DbConnectionPoolParameters params, String activityId, String agentFilterId) throws IncompleteStubSettingsException, UnableToContactGHServerException, InterruptedActivityException {
		if(mode == JDBCProxyMode.SIMULATE) {
			throw new IllegalArgumentException(GHMessages.JDBCProxyHelper_simuMode);
		}
		
		alterMode(mode, null, params, activityId, "", "", false, null, 0, agentFilterId, null, true);
	}
	
	/**
	 * Accepts every mode, including SIMULATE; the filter id is null here, so setupActivity takes
	 * it from the resource's DB2z profile when z/OS applies.
	 */
	public void alterMode(JDBCProxyMode mode, DatabaseStubResource resource, DbConnectionPoolParameters params, String activityId, String stubName, String stubId, boolean restricted, String flags, LogEventListener logListener) throws IncompleteStubSettingsException, UnableToContactGHServerException, InterruptedActivityException {
		alterMode(mode, resource, params, activityId, stubName, stubId, restricted, flags, 0, null, logListener, true);
	}

	
	private void alterMode(JDBCProxyMode mode,
			DatabaseStubResource resource, DbConnectionPoolParameters params,
			String activityId, String stubName, String stubId, boolean restricted, String flags, int tryAttempts, String filterId, LogEventListener logListener, boolean removeInterests) throws IncompleteStubSettingsException, UnableToContactGHServerException, InterruptedActivityException {
		log.entering(CLASS, "alterMode");
		// Queries the rule for this activity first, and its UnableToContactGHServerException stops
		// the change before any request is built; the returned counts are not used.
		checkRule(activityId);

		// Same rule as in setMode: stub settings are verified only for an active mode.
		if (mode != JDBCProxyMode.INACTIVE) {
			verifyStubSettings(params);
		}

		final String domain = this.project.getProjectDefinition().getDomain();
		final String env = this.project.getEnvironmentRegistry()
				.getEnvironmentDisplayName(
						this.project.getEnvironmentRegistry().getEnvironment().getId());

		// Convert the GH activity into the RTCP activity representation
		CommandRequest.Builder commandRequest = setupActivity(mode, resource,
				params, activityId, domain, env, stubName, stubId, restricted, flags, filterId, logListener, removeInterests);

		try {
			// Unlike setMode, a failure from createRule reaches the caller, wrapped as
			// InterruptedActivityException.
			createRule(commandRequest, new RulesClient.Callback<Exception>() {

				@Override
				public void onSuccess(CommandResponse response) throws Exception {
					String status = response.getStatus();
					log.exiting(CLASS, "alterMode", status);
				}

				@Override
				public void onFailure(Exception t) throws Exception {
					throw t;
				}
			});
		} catch (Exception e) {
			log.log(Level.SEVERE, "Caught exception while setting mode", e);
			throw new InterruptedActivityException(GHMessages.JDBCProxyHelper_caughtException, e);			
		}
	}

	/**
	 * Builds the full request without sending it: proxy type, scope, matching condition,
	 * originator and a single JDBC activity with its encoded flags. The domain check comes first,
	 * so a blank domain throws before anything is built.
	 */
	protected CommandRequest.Builder setupActivity(JDBCProxyMode mode,
			DatabaseStubResource resource, DbConnectionPoolParameters params,
			String activityId, String domain, String env,
			String resName, String resId, boolean restricted, String flags, String filterId, LogEventListener logListener, boolean removeInterests) throws IncompleteStubSettingsException {
		// The raw URL, not the tag-resolved one, is used to build the matching condition.
		String connectionURL = params.getURL();

		if (StringUtils.isBlankOrNull(domain)) {
			String message = GHMessages.JDBCProxyHelper_noDomainSelected;
			throw new IncompleteStubSettingsException(message);
		}

		Proxy.CommandRequest.Builder command = CommandRequest.newBuilder();
		command.setType(Proxy.ProxyType.JDBC);
		command.setDomain(domain);
		command.setEnvironment(env);

		// The host name taken from the JDBC URL is fed to the URL condition builder together with
		// the URL.
		String hostname = DatabaseConnectionPoolPhysicalHostTranslator.DriverMatcher
				.getHostname(connectionURL);
		HostConditionBuilder conditionBuilder = new HostConditionBuilder();
		Condition condition = conditionBuilder.buildURLConditionForConnection(
				connectionURL, hostname);
		
		JDBCConditionBuilder jdbcConBuilder = new JDBCConditionBuilder();
		Condition zosCondition = jdbcConBuilder.buildZOSConfigurationConditionForDB2(params);
		// With z/OS the condition becomes AND(URL condition, z/OS condition), the shape that
		// getFirstRule and findURLCondition look for.
		if (zosCondition == null) {
			command.setCondition(condition);
		} else {
			Condition.Builder newConBuilder = Condition.newBuilder();
			newConBuilder.setType(Condition.Type.AND);
			newConBuilder.setFirstCondition(condition);
			newConBuilder.setSecondCondition(zosCondition);
			
			command.setCondition(newConBuilder.build());
		}
		
		Originator.Builder originator = Originator.newBuilder();
		// The host falls back to a placeholder message, and the IP address stays null, when the
		// local host cannot be resolved.
		String thisHostname = GHMessages.JDBCProxyHelper_unknownLocalHostname;
		String thisIPAddress = null;
		
		try {
			thisHostname = InetAddress.getLocalHost().getHostName();
			thisIPAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e1) {
			// keep the default host name
		}
		
		// Only for z/OS, a non-empty configured bind address of the event server replaces the
		// local IP address used in the RITID prefix.
		if(zosCondition != null) {
			String address = VIEProxyEventServer.getConfiguredBindAddress();
			if (!StringUtils.isEmptyOrNull(address)) {
				thisIPAddress = address;
			}
		}
		
		// Name and id are set only when non-null; the setMode overload that omits them passes
		// empty strings, and these are stored as such.
		if(resId != null) {
			originator.setResourceId(resId);
		}
		
		if(resName != null) {
			originator.setResourceName(resName);
		}
		// Host and user identify who owns the rule; setMode shows them to another user before it
		// replaces the rule.
		originator.setHost(thisHostname);
		originator.setUser(CurrentUser.getInstance().getUserName());
		command.setOriginator(originator);

		Proxy.Activity.Builder activity = Activity.newBuilder();
		activity.setType(Activity.Type.JDBC);
		Proxy.JDBCActivity.Builder jdbc = JDBCActivity.newBuilder();
		// The stub schema, URL, row and call limits and the learning behaviour come straight from
		// the pool parameters.
		jdbc.setId(activityId);
		jdbc.setMode(mode.getMode());
		jdbc.setSimulationSchema(params.getEffectiveStubSchema());
		jdbc.setSimulationURL(params.getEffectiveStubUrl());
		jdbc.setMaxRowCount(params.getStubMaxRowCount());
		jdbc.setMaxProcCallCount(params.getStubMaxProcCallCount());
		jdbc.setMaxResultSetRowCount(params.getStubMaxResultSetRowCount());
		jdbc.setProcLearningBehaviour(params.getStubProcLearningBehaviour());
		
		// Stub and real credentials are set only when present and not blank, so blank values leave
		// those fields unset.
		Password stubPassword = params.getEffectiveStubPassword();
		if (stubPassword != null) {
			String password = stubPassword.getPassword();
			if (!StringUtils.isBlankOrNull(password)) {
				jdbc.setSimulationPassword(password);
			}
		}
		String user = params.getEffectiveStubUser();
		if (!StringUtils.isBlankOrNull(user)) {
			jdbc.setSimulationUsername(user);
		}
		
		Password realPassword = params.getPassword();
		if (realPassword != null) {
			String password = realPassword.getPassword();
			if (!StringUtils.isBlankOrNull(password)) {
				jdbc.setRealPassword(password);
			}
		}
		String realUser = params.getUser();
		if (!StringUtils.isBlankOrNull(realUser)) {
			jdbc.setRealUsername(realUser);
		}
		
		// Stub identity, restriction and passthrough settings apply only to SIMULATE, and the
		// passthrough settings also need a non-null resource.
		if (mode == JDBCProxyMode.SIMULATE) {
			jdbc.setStubName(resName);
			jdbc.setStubId(resId);
			jdbc.setRestricted(restricted);
			if (resource != null) {
				jdbc.setPassthruEnabled(resource.isPassthruEnabled());
				jdbc.setPassthruTables(resource.isPassthruTables());
				jdbc.setPassthruProcedures(resource.isPassthruProcedures());
				jdbc.setPassthruDML(resource.isPassthruDML());
				jdbc.setPassthruAutoLearn(resource.isPassthruAutoLearn());
				// The empty-result table names travel as one comma-joined string.
				jdbc.setEmptyResultTables(flattenEmptyResultTablesList(
						resource.getEmptyResultTables()));
			}
		}
		
		// Decodes the caller's flags, then always adds the real vendor derived from the driver
		// class. An integrated database adds SIMULATE_PROCEDURES with a null value and Derby as
		// the simulation vendor; otherwise the simulation vendor is the real one.
		Map<FLAG, String> map = StoredProcedureHelper.getFlags(flags);
		VendorSupport realSupport = VendorSupport.getFromDriverClassName(
				params.getDriverClass());
		map.put(FLAG.REAL_VENDOR_SUPPORT, realSupport.name());
		if (params.getUseIntegratedDB()) {
			map.put(FLAG.SIMULATE_PROCEDURES, null);
			map.put(FLAG.SIMULATION_VENDOR_SUPPORT, VendorSupport.Derby.name());
		} else {
			map.put(FLAG.SIMULATION_VENDOR_SUPPORT, realSupport.name());
		}
		String spFlags = StoredProcedureHelper.encodeFlags(map);
		
		if(params.isZosEnvOption() || zosCondition != null) {
			//this creates our zOS configuration
			spFlags = new StringBuilder().append("RITID=").append(thisIPAddress).append("_").append(spFlags).toString();
			// A non-null resource always replaces the filter id with its DB2z profile id, even
			// when that id is null.
			if(resource != null) {
				filterId = resource.getDB2zProfileId();
			}
			if(filterId != null) {
				jdbc.mergeDb2ZFilter(DB2zAgentUtils.buildDb2ZFilter(project, params, filterId));
			}
			//register the log listener, or remove it after a delay when going inactive
			if (logListener != null && (mode == JDBCProxyMode.SIMULATE || mode == JDBCProxyMode.LEARN)) {
				// The listener is registered only for SIMULATE or LEARN, keyed by activity id on
				// the poller for this project's server URL.
				VIELoggingPoller.getInstance(project.getProjectDefinition().getGHServerURL()).addInterest(activityId, logListener);
			} else if (removeInterests && mode == JDBCProxyMode.INACTIVE) 
			{
				// Going INACTIVE with removeInterests drops the listener interest after 30 seconds
				// on a single-thread scheduler; shutdown is called right after scheduling, and the
				// already scheduled task still runs by default.
				ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
								
				Runnable delayedTask = new Runnable() {
				  public void run() {
					  VIELoggingPoller.getInstance(project.getProjectDefinition().getGHServerURL()).removeInterest(activityId);
				  }
				};
				
				scheduler.schedule(delayedTask, 30, TimeUnit.SECONDS);
				scheduler.shutdown();
			}
		
		
			VIEProxyEventServer eventServer = VIEProxyEventServer.getInstance();		
			// The recording URL points at the local event server, with its host and port passed
			// through the routing-rule environment mappings; it is set only in the z/OS case.
			jdbc.setRecordingURL(Utils.getDefaultVIERecordingUrl(ProxyRoutingRuleEndpointUtils.getSystemEnvironmentRuleHost(eventServer.getHost()),ProxyRoutingRuleEndpointUtils.getSystemEnvironmentRulePortMapping(eventServer.getPort())));
		}
		// Flags are always set, with or without the z/OS prefix.
		jdbc.setFlags(spFlags);
		activity.setJdbcActivity(jdbc);
		command.setActivity(activity);
		return command;
	}

	/**
	 * Joins the names with commas and no spaces, so ["A","B","C"] gives "A,B,C", while a null or
	 * empty list gives "".
	 */
	private String flattenEmptyResultTablesList(List<String> emptyResultTables) {
		StringBuffer flattenedValue = new StringBuffer();
		if (emptyResultTables != null) {
			boolean firstDone = false;
			for (String tableName : emptyResultTables) {
				if (firstDone) {
					flattenedValue.append(',');
				} else {
					firstDone = true;
				}
				flattenedValue.append(tableName);
			}
		}

		return flattenedValue.toString();
	}

	/**
	 * With the integrated database nothing is required; otherwise both stub URL and stub schema
	 * must be non-blank.
	 */
	public void verifyStubSettings(DbConnectionPoolParameters params) throws IncompleteStubSettingsException {
		if (!params.getUseIntegratedDB() && ( StringUtils.isBlankOrNull(params.getStubUrl()) || StringUtils.isBlankOrNull(params.getStubSchema()) ) ) {
			throw new IncompleteStubSettingsException(GHMessages.JDBCProxyHelper_stubSettings);
		}
	}

	/**
	 * Only an external stub database is tested; any failure from the editor's test goes to the
	 * caller.
	 */
	public void testStubDatabaseConnection(DbConnectionPoolParameters params) throws Exception {
		if (!params.getUseIntegratedDB()) {
			DatabaseConnectionPoolEditor.testStubConnection(params, this.project);
		}
	}

	public RegistrationList getProxies() throws UnableToContactGHServerException {
		return getProxies(0);
	}

	/**
	 * Asks the server for "JDBC" registrations in the current domain and environment, sending the
	 * security token only when one exists. An UnableToContactGHServerException passes through as
	 * is, and any other exception is wrapped in one with a fixed message.
	 */
	private RegistrationList getProxies(int tryAttempts) throws UnableToContactGHServerException {
		log.entering(CLASS, "getProxies");
		final String domain = this.project.getProjectDefinition().getDomain();
		final String env = this.project.getEnvironmentRegistry()
				.getEnvironmentDisplayName(
						this.project.getEnvironmentRegistry().getEnvironment().getId());

		try {
			ProxiesClient client = RTCPClientManager.getInstance(this.project.getProjectDefinition().getGHServerURL()).getProxiesClient();
			ObjectCommunicatorImpl.SecurityToken st = this.securityContext.getSecurityToken();
			RegistrationList result = client.getRegistrationList("JDBC", domain, env, (st != null ? st.securityToken : null));
			log.exiting(CLASS, "getProxies", result);
			return result;

		} catch (Exception e) {
			if( e instanceof UnableToContactGHServerException) {
				throw (UnableToContactGHServerException) e;
			}
			
			String message = GHMessages.JDBCProxyHelper_unableToQureyRTCP;
			UnableToContactGHServerException e2 = new UnableToContactGHServerException(message, e);
			log.throwing(CLASS, "getProxies", e2);
			throw e2;
		}
	}

	/**
	 * Always returns text and never throws a server error: it gives either the list of proxies,
	 * one per line with username and version, or a notice that there are none, or an error report.
	 */
	public String getProxySummary() {
		StringBuilder result = new StringBuilder();
		
		try {
			String domain = this.project.getProjectDefinition().getDomain();
			String env = this.project.getEnvironmentRegistry()
					.getEnvironmentDisplayName(
							this.project.getEnvironmentRegistry().getEnvironment().getId());
			RegistrationList proxies = getProxies();
			if (!proxies.getRegistrationsList().isEmpty()) {
				result.append(MessageFormat.format(GHMessages.JDBCProxyHelper_followingProxies, domain, env));
				for (Registration reg : proxies.getRegistrationsList()) {
					result.append(reg.getHost());
					result.append(GHMessages.JDBCProxyHelper_username);
					result.append(reg.getUsername());
					result.append(GHMessages.JDBCProxyHelper_version);
					result.append(reg.getVersion());
					result.append("\n");
				}

			} else {
				result.append(MessageFormat.format(GHMessages.JDBCProxyHelper_currentlyNoProxies, domain, env));
			}
		} catch (UnableToContactGHServerException e) {
			result.append(GHMessages.JDBCProxyHelper_unableToContactRTCP);
			result.append(GHMessages.JDBCProxyHelper_errorDetails);
			// Walks the cause chain, one line per message, so a wrapper with an IOException cause
			// prints two lines.
			for (Throwable t = e; t != null; t = t.getCause()) {
				result.append(t.getLocalizedMessage());
				result.append("\n"); //$NON-NLS-1$
			}
		}
		return result.toString();
	}

	/**
	 * Maps a logical database id to the physical pool bound in the current environment, then
	 * returns a copy of its parameters with project tags replaced.
	 */
	public static DbConnectionPoolParameters resolveParameters(Project project, String id) throws UnboundDatabaseException {
		IApplicationModel model = project.getApplicationModel();
		EnvironmentRegistry reg = project.getEnvironmentRegistry();
		BindingEnvironment env = reg.getEnvironment(reg.getEnvironmentID());

		if (env == null) {
			// Thrown when the environment registry has no current environment.
			throw new UnboundDatabaseException(GHMessages.JDBCProxyHelper_projectDoesNotHaveACurrentEnv);
		}

		DbConnectionPoolRegistry r = project.getDbConnectionPoolRegistry(reg.getEnvironmentID());

		DbConnectionPool connection = DomainModelUtils.getInstanceForLogical(r, id, env, model);
		// A null pool means the logical id has no binding in this environment's registry.
		if (connection == null) {
			throw new UnboundDatabaseException(GHMessages.JDBCProxyHelper_logicalDB);
		}
		ProjectTagDataStore store = new ProjectTagDataStore(project);
		TagDataStoreTagReplacer tr = new TagDataStoreTagReplacer(store);

		DbConnectionPoolParameters taggedParameters = connection.getParameters();
		// The copy built with the tag replacer holds resolved values, and the pool's stored
		// parameters are left as they are.
		DbConnectionPoolParameters resolvedParameters = new DbConnectionPoolParameters(tr, taggedParameters);

		return resolvedParameters;
	}

	/**
	 * Returns the cached "selfDescribing" property of the physical resource bound to the logical
	 * id, or "" when none is cached.
	 */
	public String getPhysicalResourceSelfDescription(String logicalId) throws UnboundDatabaseException {
		EnvironmentRegistry reg = project.getEnvironmentRegistry();
		BindingEnvironment env = reg.getEnvironment(reg.getEnvironmentID());

		if (env == null) {
			throw new UnboundDatabaseException(GHMessages.JDBCProxyHelper_projDoesNotHaveCurrentEnv);
		}

		String physicalResId = env.getBinding(logicalId);
		String desc = project.getEditableResourcePropertyCache().getProperty(physicalResId, "selfDescribing");
		if (desc == null) {
			desc = "";
		}
		return desc;
	}

	/**
	 * Returns the rule's invocation and passthrough counts as a pair, in that order; transport,
	 * URI, parse and server HTTP failures become UnableToContactGHServerException.
	 */
	public PairValue<Integer, Integer> checkRule(String activityId) throws InterruptedActivityException, UnableToContactGHServerException {

		try {
			Proxy.CommandResponse result = getRule(activityId);
			int invocationCount = result.getInvocationCount();
			int passthroughCount = result.getPassthroughCount();
			log.exiting(CLASS, "checkRule", result.getStatus());
			return PairValue.of(invocationCount, passthroughCount);
		} catch (IOException | VieHttpException | URISyntaxException | ParseException e) {
			String message = GHMessages.JDBCProxyHelper_unableToQueryTheRuleRTCPUNavailable;
			UnableToContactGHServerException e2 = new UnableToContactGHServerException(message, e);
			log.throwing(CLASS, "checkRule", e2);
			throw e2;
		}
	}

	/**
	 * Thrown when there is no current environment, or when a logical database id has no physical
	 * binding.
	 */
	public static class UnboundDatabaseException extends Exception {
		private static final long serialVersionUID = 1L;

		public UnboundDatabaseException(String message) {
			super(message);
		}

		public UnboundDatabaseException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Raised when the rule or proxy services cannot be queried; getProxySummary reports its whole
	 * cause chain.
	 */
	public static class UnableToContactGHServerException extends Exception {
		private static final long serialVersionUID = 1L;

		public UnableToContactGHServerException(String message) {
			super(message);
		}

		public UnableToContactGHServerException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Raised when the user declines to replace another activity's rule, by subclass deletes, and
	 * by alterMode when createRule fails.
	 */
	public static class InterruptedActivityException extends Exception {
		private static final long serialVersionUID = 1L;

		public InterruptedActivityException(String message) {
			super(message);
		}

		public InterruptedActivityException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Raised by setupActivity for a blank domain and by verifyStubSettings for a missing stub URL
	 * or schema.
	 */
	public static class IncompleteStubSettingsException extends Exception {
		private static final long serialVersionUID = 1L;

		public IncompleteStubSettingsException(String message) {
			super(message);
		}

		public IncompleteStubSettingsException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
