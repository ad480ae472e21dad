/*
 * Turns rule-client command responses into an activity id and log output for a recording rule
 * request, leaving logging, fatal reporting and the final success action to subclasses. A
 * successful response is checked for an id and, unless eager recording is supported, for at least
 * one polled proxy. Two log lines are then written and the id is passed to onSuccess(String). A
 * failed request is reported through fatal with a null id.
 */
package com.talnoro.ghTester.recordingstudio.providers;

import com.talnoro.a3.a3utils.ExternalProxySource;
import com.talnoro.common.Version;
import com.talnoro.ghTester.nls.GHMessages;
import com.greenhat.vie.comms.proxy.Proxy;
import com.ibm.rational.rit.rtcpclient.rules.RulesClient;

import java.text.MessageFormat;

/**
 * Encapsulates the common behaviour of callbacks for recording rule requests.
 */
abstract class CommsCallback<T extends Exception> implements RulesClient.Callback<T> {

	private final ExternalProxySource source;
	private final VIEEventSupport vieEventSupport;

	CommsCallback(final ExternalProxySource source, final VIEEventSupport vieEventSupport) {
		this.source = source;
		this.vieEventSupport = vieEventSupport;
	}

	public void onSuccess(Proxy.CommandResponse commandResponse) throws T {
		final String activityId = getId(commandResponse);
		if(activityId == null) {
			fatal(GHMessages.VIEMonitorEventSource_noRuleId, activityId);
		}

		final String proxyConfigMessage = RulesClient.createProxyConfigurationResponseMessage(commandResponse,
				vieEventSupport.getProxyType(), source.getDomain(), source.getEnvironment());

		// Without eager recording, a response in which no proxy was polled is reported as fatal,
		// using the proxy configuration message.
		if (!vieEventSupport.isEagerRecordingSupported() && commandResponse.getProxiesPolled() == 0) {
			fatal(proxyConfigMessage, activityId);
		}

		// level 1 when not every available proxy was polled, otherwise level 0
		log(commandResponse.getProxiesPolled() < commandResponse.getProxiesAvailable() ? 1 : 0, null, proxyConfigMessage);
		log(0, Version.APP_NAME, MessageFormat.format(GHMessages.CommsCallback_recordingRuleAdded, source.getRtcpBaseURL()));

		onSuccess(activityId);
	}

	protected abstract void onSuccess(String activity);

	/**
	 * Returns null both for a null response and for a response without an id, so both cases reach
	 * the first fatal check.
	 */
	private String getId(Proxy.CommandResponse commandResponse) {
		String id = null;
		if (commandResponse != null) {
			id = commandResponse.getId();
		}
		return id;
	}

	public void onFailure(Exception exception) throws T {
		// Falls back to the cause's message when the exception has none, as with a wrapper that
		// only carries a cause. The result may still be null, and it is formatted together with
		// the rules server base URL.
		String msg = exception.getMessage();
		if (msg == null && exception.getCause() != null) {
			msg = exception.getCause().getMessage();
		}
		fatal(MessageFormat.format(GHMessages.VIEMonitorEventSource_unableToCommunicate,
				source.getRtcpBaseURL(), msg), null);
	}

	protected abstract void log(int level, String source, String message);

	protected abstract void fatal(String message, String id) throws T;
}
