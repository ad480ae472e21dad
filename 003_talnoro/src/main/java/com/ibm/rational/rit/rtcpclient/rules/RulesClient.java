package com.ibm.rational.rit.rtcpclient.rules;

import com.greenhat.vie.comms.proxy.Proxy;
import com.greenhat.vie.comms.proxy.util.FlushRuleBaseControllerException;
import com.ibm.rational.rit.rtcpclient.http.RTCPHttpClient;
import com.talnoro.ghTester.ant.vie.VieHttpException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.ParseException;

/**
 * The server's routing and recording rules ({@code rest/rules/}, protobuf): a rule is created
 * from a command request, answered with the command response that tells how many proxies took it,
 * and removed by its ID. While a recording starts, rules are held back in batch mode and sent
 * together when the batch is flushed.
 */
public class RulesClient {

	/** Told the outcome of a rule's creation; what it throws reaches the caller. */
	public interface Callback<T extends Throwable> {
		void onSuccess(Proxy.CommandResponse response) throws T;

		void onFailure(Exception exception) throws T;
	}

	private static final String RULES = "rest/rules/";
	private static final ContentType PROTOBUF = ContentType.create("application/x-protobuf");
	private static final Map<String, String> ACCEPT_PROTOBUF = Collections.singletonMap("Accept", "application/x-protobuf");

	private final RTCPHttpClient http;
	/** The rules held back by this thread's batch, or null outside batch mode. */
	private final ThreadLocal<List<Runnable>> batch = new ThreadLocal<>();

	public RulesClient(RTCPHttpClient http) {
		this.http = http;
	}

	public <T extends Throwable> void createRule(Proxy.CommandRequest.Builder request, Callback<T> callback) throws T {
		createRule(request, callback, null);
	}

	/** Creates the rule now, or at the flush where this thread is in batch mode. */
	public <T extends Throwable> void createRule(final Proxy.CommandRequest.Builder request, final Callback<T> callback,
			final String token) throws T {
		final List<Runnable> held = batch.get();
		if (held != null) {
			final Proxy.CommandRequest built = request.build();
			held.add(() -> {
				try {
					send(built, callback, token);
				} catch (Throwable t) {
					throw new BatchedFailure(t);
				}
			});
			return;
		}
		send(request.build(), callback, token);
	}

	private <T extends Throwable> void send(Proxy.CommandRequest request, Callback<T> callback, String token) throws T {
		final Proxy.CommandResponse response;
		try {
			final byte[] answer = http.postBytes(RULES, request.toByteArray(), PROTOBUF, ACCEPT_PROTOBUF, token);
			response = Proxy.CommandResponse.parseFrom(answer == null ? new byte[0] : answer);
		} catch (IOException | VieHttpException | RuntimeException e) {
			callback.onFailure(e);
			return;
		}
		callback.onSuccess(response);
	}

	public Proxy.CommandResponse getRule(String id, String token) throws IOException, VieHttpException, URISyntaxException, ParseException {
		final byte[] answer = http.getBytes(new URI(null, null, RULES + id, null).toString(), ACCEPT_PROTOBUF, token);
		return answer == null ? null : Proxy.CommandResponse.parseFrom(answer);
	}

	public Proxy.RuleList getRules(String domain, String environment, String token) throws IOException, VieHttpException {
		final byte[] answer = http.getBytes(RULES + "?domain=" + URLEncoder.encode(domain, StandardCharsets.UTF_8)
				+ "&environment=" + URLEncoder.encode(environment, StandardCharsets.UTF_8), ACCEPT_PROTOBUF, token);
		return Proxy.RuleList.parseFrom(answer == null ? new byte[0] : answer);
	}

	public void removeRule(String id) throws IOException, VieHttpException, URISyntaxException, ParseException {
		removeRule(id, null);
	}

	public void removeRule(String id, String token) throws IOException, VieHttpException, URISyntaxException, ParseException {
		http.delete(new URI(null, null, RULES + id, null).toString(), null, token);
	}

	/** Holds back the rules this thread creates until {@link #flushAndStopBatchModeForRecording()}. */
	public void startBatchModeForRecording() {
		if (batch.get() == null) {
			batch.set(new ArrayList<>());
		}
	}

	/**
	 * Sends the held-back rules and leaves batch mode.
	 *
	 * @throws FlushRuleBaseControllerException with what the rules' callbacks threw, after every
	 *             rule has been sent
	 */
	public void flushAndStopBatchModeForRecording() throws FlushRuleBaseControllerException {
		final List<Runnable> held = batch.get();
		batch.remove();
		if (held == null) {
			return;
		}
		final List<Throwable> failures = new ArrayList<>();
		for (Runnable r : held) {
			try {
				r.run();
			} catch (BatchedFailure f) {
				failures.add(f.getCause());
			}
		}
		if (!failures.isEmpty()) {
			throw new FlushRuleBaseControllerException(failures);
		}
	}

	/** @return how many of the proxies of the type in the domain and environment took the rule */
	public static String createProxyConfigurationResponseMessage(Proxy.CommandResponse response, Proxy.ProxyType type,
			String domain, String environment) {
		return MessageFormat.format("{0} of {1} {2} proxies in domain \"{3}\", environment \"{4}\" accepted the rule.",
				response.getProxiesPolled(), response.getProxiesAvailable(), type, domain, environment);
	}

	private static final class BatchedFailure extends RuntimeException {
		private static final long serialVersionUID = 1L;

		BatchedFailure(Throwable cause) {
			super(cause);
		}
	}
}
