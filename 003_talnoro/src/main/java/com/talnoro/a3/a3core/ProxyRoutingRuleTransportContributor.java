package com.talnoro.a3.a3core;

import com.greenhat.vie.comms.proxy.Proxy;
import com.talnoro.config.Config;

/**
 * Describes to the proxies of the server how to route the traffic of a transport to a stub: the
 * kind of proxy, the condition that selects the traffic and the activity (where it goes).
 */
public interface ProxyRoutingRuleTransportContributor {

	class ContributionException extends Exception {
		private static final long serialVersionUID = 1L;

		public ContributionException(final String message) {
			super(message);
		}

		public ContributionException(final String message, final Throwable cause) {
			super(message, cause);
		}
	}

	Proxy.ProxyType getType(Transport transport) throws ContributionException;

	Proxy.Condition getCondition(Transport testTransport, Config subscriberConfig) throws ContributionException;

	ActivityContributionResult getActivity(Transport stubTransport) throws ContributionException;

	/** @return the subscriber configuration with which the stub receives the routed traffic */
	Config createModifiedSubscribeConfig(Config subscriberConfig, Transport stubTransport);

	/** @return true when the transport publishes its routing itself, so that no router is made */
	boolean isSelfManaged();
}
