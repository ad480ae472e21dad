/*
 * Publishes a proxy routing condition so that traffic reaches a stub, and reports progress and
 * problems to an EventListener. start sends the condition through one of three channels, in order
 * of preference: the project's runtime client, its server engine client, or a rules client that
 * creates a rule on the server URL. Only the rules-client path records a rule ID; stop uses that
 * ID to remove the rule on a background thread. The other methods adjust subscribe configs for the
 * proxy type and forward poller log events to the listener as console messages.
 */
package com.talnoro.ghTester.runtime.proxies;

import com.talnoro.a3.a3core.ActivityContributionResult;
import com.talnoro.a3.a3core.ProxyRoutingRuleEndpointUtils;
import com.talnoro.a3.a3core.Router;
import com.talnoro.config.Config;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.providers.VIELoggingPoller;
import com.talnoro.ghTester.recordingstudio.providers.VIEMonitorEventSource;
import com.talnoro.ghTester.server.RuntimeClient;
import com.talnoro.ghTester.server.engine.ServerEngineClient;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.licence.Product;
import com.google.common.base.Function;
import com.greenhat.vie.comms.proxy.Proxy;
import com.greenhat.vie.comms.proxy.util.ProxyRuleUtils;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.ibm.icu.text.MessageFormat;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.rules.RulesClient;

import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class RESTProxyRouter extends ProxyRouter implements VIELoggingPoller.LogEventListener
{
	private static final String CLASS = RESTProxyRouter.class.getName();
	private static final Logger log = Logger.getLogger(CLASS);

	private final Project project;
	private final Proxy.Condition condition;
	private final ActivityContributionResult activity;
	/**
	 * Set only in the rules-client success callback. While it is null, stop has nothing to remove.
	 */
	private String ruleId;
	private final Proxy.ProxyType type;
	/**
	 * Assigned in start. The callbacks, stop and onLogEvent all use it, so start must run first.
	 */
	private EventListener listener;
	/**
	 * Assigned in start before the rules client is used. getPoller depends on it.
	 */
	private String ghServerURL;
	private final String stubId;
    private final String stubName;
	private final String environmentName;
	private final String transportId;
	private final String operationId;
	private final Function<Config, Config> subscriberConfigModifier;
    private final ObjectCommunicatorImpl.SecurityToken securityToken;

	public RESTProxyRouter(final Project project, final Proxy.ProxyType type, final Proxy.Condition condition, final ActivityContributionResult activity,
            final String stubId, final String stubName, String environmentName, String transportId, String operationId,
            final Function<Config, Config> subscriberConfigModifier, final ObjectCommunicatorImpl.SecurityToken securityToken) throws MalformedURLException
	{
		log.entering(CLASS, "<init>");
		this.project = project;
		this.condition = condition;
		this.activity = activity;
		this.type = type;
		this.stubId = stubId;
        this.stubName = stubName;
		this.environmentName = environmentName;
		this.transportId = transportId;
		this.operationId = operationId;
		this.subscriberConfigModifier = subscriberConfigModifier;
		this.securityToken = securityToken;
		log.exiting(CLASS, "<init>");
	}

	private VIELoggingPoller getPoller() 
	{
		// Looks up the poller for the server URL that start recorded.
		return VIELoggingPoller.getInstance(ghServerURL);
	}

	@Override
	public void start(final EventListener listener) throws Router.RoutingException
	{
		log.entering(CLASS, "start");
		this.listener = listener;
		try
		{
			final RuntimeClient runtimeClient = project.getRuntimeClient();
			if (runtimeClient != null)
			{
				activity.getActivity();
				// Runtime-client path: the condition goes through the client and start returns
				// without a rule ID, so stop later does nothing.
				updateRuntimeClient(runtimeClient);
				return;
			}
			
			// Publish when the type is SIB or when container rule publishing is not prevented;
			// otherwise only an information message is sent.
			if(Proxy.ProxyType.SIB == type || !ProxyRoutingRuleEndpointUtils.preventContainerRulePublish()) {
    			final Proxy.CommandRequest.Builder request = Proxy.CommandRequest.newBuilder();
    			final String domain = project.getProjectDefinition().getDomain();
    			ghServerURL = project.getProjectDefinition().getGHServerURL();
    			// A blank server URL produces a warning and returns without creating any rule.
    			if(StringUtils.isBlank(ghServerURL)) {
    				fireRoutingConfigurationWarning(listener, GHMessages.RESTProxyRouter_noRTCPServerURLConfigured, false, false);
    				return;
                }
                listener.onEvent(ConsoleCategory.INFORMATION, GHMessages.RESTProxyRouter_sendingRoutingConfigurationToRTCP);
                request.setDomain(domain);
                request.setEnvironment(environmentName);
                request.setCondition(condition);
                request.setActivity(activity.getActivity());
                request.setType(type);
                final Proxy.Originator.Builder originator = VIEMonitorEventSource.getOriginatorBuilder();
                originator.setResourceId(stubId);
                originator.setResourceName(stubName);
                request.setOriginator(originator);
                
                // When a server engine client exists, it takes precedence over the rules client.
                // Its callback reports the outcome, and no rule ID is kept.
                final ServerEngineClient serverEngineClient = project.getServerEngineClient();
                if (serverEngineClient != null) {
                    serverEngineClient.ruleRequired(stubId, transportId, operationId, environmentName,
                        request, (total, error, errorMessage) -> {
                            // An error is checked first, then the intercept total: 0 gives a
                            // warning, 1 reports a single intercept, and any larger value reports
                            // multiple intercepts.
                            if (error) {
                                listener.onEvent(ConsoleCategory.WARNING,
                                        MessageFormat.format(GHMessages.RESTProxyRouter_noExternalRouting, errorMessage == null ? "" : errorMessage));
                            } else if (total  == 0) {
                                listener.onEvent(ConsoleCategory.WARNING, GHMessages.RESTProxyRouter_noIntercepts);
                            } else if (total  == 1) {
                                listener.onEvent(ConsoleCategory.INFORMATION, GHMessages.RESTProxyRouter_applySingleIntercept);
                            } else {
                                listener.onEvent(ConsoleCategory.INFORMATION,
                                        GHMessages.RESTProxyRouter_applyMultipleIntercepts);
                            }
                        });
                    return;
                }
                // The server URL is read again from the project definition, not from the
                // ghServerURL field.
                final RulesClient client = RTCPClientManager.getInstance(project.getProjectDefinition().getGHServerURL()).getRulesClient();

    			final RulesClient.Callback<Exception> callback = new RulesClient.Callback<Exception>()
    			{
    				@Override
    				public void onSuccess(final Proxy.CommandResponse response) throws Exception
    				{
    					ruleId = response.getId();
    					// Example: 2 of 3 proxies polled gives all=false and any=true, so the
    					// warning says traffic may not be routed. 0 of 0 gives all=true but
    					// any=false, which also takes the warning path.
    					final boolean allProxiesPolled = response.getProxiesPolled() == response.getProxiesAvailable();
    					final boolean anyProxiesPolled = response.getProxiesPolled() > 0;

    					final String proxyConfigMessage = RulesClient.createProxyConfigurationResponseMessage(response, type, domain, environmentName);
    					if(allProxiesPolled && anyProxiesPolled)
    						listener.onEvent(ConsoleCategory.INFORMATION, proxyConfigMessage);
    					else
    						fireRoutingConfigurationWarning(listener, proxyConfigMessage, allProxiesPolled, anyProxiesPolled);

    					// Only non-agent products register for poller log events, which then
    					// arrive through onLogEvent.
    					if (!Product.getProduct().isAgent()) {
    				        getPoller().addInterest(ruleId, RESTProxyRouter.this);
    					}
    				}

    				@Override
    				public void onFailure(final Exception e) throws Exception
    				{
    					// Passes the failure back to the rules client by rethrowing it.
    					throw e;
    				}
    			};
    			// The security token is sent as its value along with the rule request.
    			client.createRule(request, callback, ObjectCommunicatorImpl.SecurityToken.getTokenValue(securityToken));
    		} else {
    			listener.onEvent(ConsoleCategory.INFORMATION, MessageFormat.format(GHMessages.RESTProxyRouter_preventRulePublish,
    					ProxyRuleUtils.getProxyTypeDisplayName(type)));
    		}
		}
		catch(final Exception e)
		{
			// Any exception thrown while setting up routing becomes a routing warning carrying its
			// message, and is also logged at FINE.
			fireRoutingConfigurationWarning(listener, e.getMessage(), false, false);
			log.logp(Level.FINE, CLASS, "start", "Caught exception setting up proxy routing", e);
		}
		finally
		{
			log.exiting(CLASS, "start");
		}
	}

	private void updateRuntimeClient(final RuntimeClient client) {
        // Same outcome mapping as the server engine path: error, then a total of 0, 1 or more.
        client.addRoutingCondition(stubId, transportId, operationId, environmentName, condition, type,
            (total, error, errorMessage) -> {
                if (error) {
                    listener.onEvent(ConsoleCategory.WARNING,
                            MessageFormat.format(GHMessages.RESTProxyRouter_noExternalRouting, errorMessage == null ? "" : errorMessage));
                } else if (total  == 0) {
                    listener.onEvent(ConsoleCategory.WARNING, GHMessages.RESTProxyRouter_noIntercepts);
                } else if (total  == 1) {
                    listener.onEvent(ConsoleCategory.INFORMATION, GHMessages.RESTProxyRouter_applySingleIntercept);
                } else {
                    listener.onEvent(ConsoleCategory.INFORMATION,
                            GHMessages.RESTProxyRouter_applyMultipleIntercepts);
                }
            });
    }

    private void fireRoutingConfigurationWarning(final EventListener listener, final String message, final boolean allProxiesPolled, final boolean anyProxiesPolled) {
		// A null message skips the "unable to configure" warning but still sends the follow-up
		// message below.
		if (message != null) {
			listener.onEvent(ConsoleCategory.WARNING, GHMessages.RESTProxyRouter_unableToConfigureRoutingToTheStub + message);
		}


		// When the activity needs a proxy, its stated reason is sent as an error. Otherwise a
		// warning is sent whose wording depends on whether any proxy was polled.
		if(activity.isProxyRequired()) {
		    listener.onEvent(ConsoleCategory.ERROR, activity.getReasonRequired());
        } else {
			final String routingMessage = anyProxiesPolled ? GHMessages.RESTProxyRouter_applicationTrafficMayNot : GHMessages.RESTProxyRouter_applicationTrafficWillNot;
			listener.onEvent(ConsoleCategory.WARNING, routingMessage);
		}
	}

	@Override
	public void stop() throws Router.RoutingException
	{
		log.entering(CLASS, "stop");
		// A rule ID exists only when start created a rule through the rules client.
		if (ruleId!=null)
		{
			// Removal runs on its own thread. A failure in removeRule is reported as a warning,
			// and removeInterest and the final information message run whether or not it threw.
			Thread t = new Thread( () -> {
				try
				{
				    final RulesClient client = RTCPClientManager.getInstance(project.getProjectDefinition().getGHServerURL()).getRulesClient();
		            client.removeRule(ruleId, ObjectCommunicatorImpl.SecurityToken.getTokenValue(securityToken));
				}
				catch (Exception e)
				{
					log.log(Level.WARNING, "Could not delete routing rule due to exception: " + e, e);
					listener.onEvent(ConsoleCategory.WARNING, MessageFormat.format("Failed to remove routing configuration from Server due to exception {0}", //$NON-NLS-1$
							(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e)));
				}
				getPoller().removeInterest(ruleId);
				listener.onEvent(ConsoleCategory.INFORMATION, GHMessages.RESTProxyRouter_successfullyRemovedRoutingConfigurationFromRTCP);
			});
			t.start();
			try {
				// Waits at most 10000 ms. If the wait times out, stop returns while the thread
				// keeps running; the warning below is sent only when the wait is interrupted.
				t.join(10000);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so that callers can still see the interruption.
				Thread.currentThread().interrupt();
				listener.onEvent(ConsoleCategory.WARNING, "Routing rule removal did not complete in time, this can be removed manually via the Control Panel.");
			}
		}
		log.exiting(CLASS, "stop");
	}

	@Override
    public Proxy.ProxyType getType() {
        return type;
    }

    @Override
    public Config modifySubscribeConfig(final Config subscribeConfig) {

        // For CTG the config is copied so the caller's config is left unchanged. The modifier
        // function is not applied in this case.
        if (type == Proxy.ProxyType.CTG) {
            // for CTG add the routing activity id to a copy of the subscribe config
            final Config decorated = subscribeConfig.createNew();
            subscribeConfig.copyTo(decorated);
            decorated.set("activityId", activity.getActivity().getRoutingActivity().getId());
            return decorated;
        }

        // For other types, the optional modifier decides the config; without one, the input is
        // returned as is.
        if (subscriberConfigModifier != null) {
            return subscriberConfigModifier.apply(subscribeConfig);
        } else {
            return subscribeConfig;
        }

    }

    @Override
	public void onLogEvent(final String activityID, final String source, final String message, final int level)
	{
		// The activity ID and source are ignored; only the level and message reach the listener.
		listener.onEvent(categoryForLevel(level), message);
	}

	private static ConsoleCategory categoryForLevel(final int level)
	{
		// 1 maps to WARNING and 2 to ERROR. 0 and any other value, for example 5, map to
		// INFORMATION.
		switch(level)
		{
		case 1:
			return ConsoleCategory.WARNING;
		case 2:
			return ConsoleCategory.ERROR;
		case 0:
		default:
			return ConsoleCategory.INFORMATION;
		}
	}
}
