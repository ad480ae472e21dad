package com.talnoro.a3.a3core;

import com.greenhat.vie.comms.proxy.Proxy;

/**
 * Where routed traffic goes, and whether a proxy is needed for it (with the reason shown when it
 * is).
 */
public class ActivityContributionResult {

	private final Proxy.Activity m_activity;
	private final boolean m_proxyRequired;
	private final String m_reasonRequired;

	public ActivityContributionResult(final Proxy.Activity activity, final boolean proxyRequired, final String reasonRequired) {
		m_activity = activity;
		m_proxyRequired = proxyRequired;
		m_reasonRequired = reasonRequired;
	}

	public Proxy.Activity getActivity() {
		return m_activity;
	}

	public boolean isProxyRequired() {
		return m_proxyRequired;
	}

	public String getReasonRequired() {
		return m_reasonRequired;
	}
}
