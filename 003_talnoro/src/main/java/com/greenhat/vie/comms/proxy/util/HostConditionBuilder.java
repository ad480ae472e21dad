package com.greenhat.vie.comms.proxy.util;

import com.greenhat.vie.comms.proxy.Proxy;

/** Builds the rule conditions that pick out the traffic of one connection. */
public class HostConditionBuilder {

	/**
	 * @return a condition matching the connection URL and, where the host is known, the host too
	 */
	public Proxy.Condition buildURLConditionForConnection(final String url, final String host) {
		final Proxy.Condition.Builder urlCondition = Proxy.Condition.newBuilder().setType(Proxy.Condition.Type.URL)
				.setStringCondition(url);
		if (host == null || host.isEmpty()) {
			return urlCondition.build();
		}
		return Proxy.Condition.newBuilder().setType(Proxy.Condition.Type.AND).setFirstCondition(urlCondition)
				.setSecondCondition(Proxy.Condition.newBuilder().setType(Proxy.Condition.Type.HOST).setStringCondition(host))
				.build();
	}
}
