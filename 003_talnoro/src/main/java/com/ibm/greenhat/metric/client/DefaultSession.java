/*
 * Meters the process's events through an HTTP metric server. The session's builders make trackers
 * whose permits are all ServerPermits: issue posts a form describing the tracker and keeps the
 * returned ID, and spend posts the metric against that ID. The server address and TLS settings are
 * static and read afresh on each request, so setServerBase must come before issue, or issue ends
 * in ConfigurationException. Trackers reported terminated stay in a set until they are launched
 * again, and their permits refuse to issue.
 */
package com.ibm.greenhat.metric.client;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.greenhat.quota.PriceModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * The process's metering session. By default permits come from the metric server whose base
 * address the project's server setting gives ({@link #setServerBase}): each permit is asked for
 * with {@code POST <base>/permits} and, once issued, spent with
 * {@code POST <base>/permits/<id>/spend}. A refusal (429) makes the permit wait and ask again,
 * telling the tracker's {@link WaitHandler}; without a server no permit is issued.
 */
public class DefaultSession implements Session {

	/** The TLS settings of the metric server's connection. */
	public interface SSLConfiguration {
		SSLContext getSSLContext();

		boolean hostVerificationEnabled();

		boolean isEquivalent(SSLConfiguration sslConfig);
	}

	private static final Logger LOG = LoggerFactory.getLogger(DefaultSession.class);
	/**
	 * The pause after each refusal or failure in issue, so a server answering 429 is asked again
	 * about once a second, plus the request's own time.
	 */
	static final long RETRY_MILLIS = 1000;

	/**
	 * setDefaultSession replaces this for later getInstance calls; callers already holding the old
	 * session keep it.
	 */
	private static volatile Session instance = new DefaultSession();
	/**
	 * Read once per request, so a change reaches the next attempt of a permit that is already
	 * waiting.
	 */
	private static volatile URI serverBase;
	private static volatile SSLConfiguration sslConfiguration;

	/**
	 * launched removes trackers from this set, so the new permits of a relaunched tracker can
	 * issue again.
	 */
	private final Set<Tracker> terminated = ConcurrentHashMap.newKeySet();

	public static Session getInstance() {
		return instance;
	}

	/** Replaces the session of the process (a server-licensed run meters nothing itself). */
	public static void setDefaultSession(Session session) {
		instance = session;
	}

	/**
	 * @param base the metric server's base address, or null where there is none
	 * @param ssl the TLS settings of an https address, or null for the JVM's defaults
	 */
	public static void setServerBase(URI base, SSLConfiguration ssl) {
		// post adds paths to the base by joining strings, so only an absolute address yields a
		// URL; null means there is no server.
		if (base != null && !base.isAbsolute()) {
			throw new IllegalArgumentException("The metric server address must be absolute: " + base);
		}
		serverBase = base;
		sslConfiguration = ssl;
	}

	@Override
	public Tracker.Builder newTrackerBuilder(PriceModel priceModel, String typeId, Metric metricUnit,
			Metric maxMetricPerTick, ResourceRef... refs) {
		// The builder's constructor runs ResourceRef.checkPath first, so a bad path throws
		// IllegalArgumentException before any tracker exists.
		return new Tracker.Builder(priceModel, typeId, metricUnit, maxMetricPerTick, refs) {
			@Override
			public Tracker build() {
				return new Tracker(this) {
					@Override
					public Permit newPermit() {
						return new ServerPermit(this);
					}
				};
			}
		};
	}

	@Override
	public void launched(Collection<Tracker> trackers) {
		terminated.removeAll(trackers);
	}

	@Override
	public void terminated(Collection<Tracker> trackers) {
		terminated.addAll(trackers);
	}

	private final class ServerPermit implements Permit {
		private final Tracker tracker;
		/**
		 * Null until issue succeeds; volatile so that a spend on another thread sees the ID that
		 * issue set.
		 */
		private volatile String id;

		ServerPermit(Tracker tracker) {
			this.tracker = tracker;
		}

		@Override
		public void issue() throws ConfigurationException, InterruptedException {
			// Checked once, before the first request, not on each retry.
			if (terminated.contains(tracker)) {
				throw new ConfigurationException("The tracker of " + tracker.getResourcePath() + " has terminated");
			}
			while (true) {
				final URI base = serverBase;
				if (base == null) {
					throw new ConfigurationException("No metric server is set: permits cannot be issued");
				}
				WaitHandler.Reason reason;
				try {
					// The form is rebuilt on each attempt. Each path level becomes
					// resource=type:id or type:id:name, so a level of type stub with ID 42 and
					// name Orders is sent as resource=stub%3A42%3AOrders.
					final StringBuilder form = new StringBuilder();
					param(form, "type", tracker.getTypeId());
					param(form, "priceModel", tracker.getPriceModel().getName());
					param(form, "unit", tracker.getMetricUnit().getId());
					if (tracker.getMaxMetricPerTick() != null) {
						param(form, "max", tracker.getMaxMetricPerTick().getId());
					}
					for (ResourceRef ref : tracker.getResourcePath()) {
						param(form, "resource", ref.getType().getId() + ":" + ref.getId()
								+ (ref.getName() == null ? "" : ":" + ref.getName()));
					}
					final HttpURLConnection c = post(base, "permits", form);
					final int status = c.getResponseCode();
					// The trimmed body of a 200 or 201 answer is the permit ID that spend later
					// posts to.
					if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
						id = read(c.getInputStream()).trim();
						return;
					}
					c.disconnect();
					if (status == 429) {
						reason = WaitHandler.Reason.LIMITED_REACHED;
					} else if (status >= 500) {
						reason = WaitHandler.Reason.SERVER_UNAVAILABLE;
					} else {
						// Any other status, such as 404, ends issue without a retry.
						throw new ConfigurationException("The metric server at " + base + " answered " + status);
					}
				} catch (IOException e) {
					// An I/O failure is logged only at DEBUG and is then handled like a 5xx
					// answer.
					LOG.log(Level.DEBUG, e, "Metric server %s unavailable", base);
					reason = WaitHandler.Reason.SERVER_UNAVAILABLE;
				}
				// The handler hears of each wait before the sleep; without a handler the permit
				// waits silently.
				final WaitHandler handler = tracker.getWaitHandler();
				if (handler != null) {
					handler.onWait(this, reason);
				}
				// An interrupt during this sleep leaves issue with InterruptedException.
				Thread.sleep(RETRY_MILLIS);
			}
		}

		@Override
		public void spend() {
			spend(tracker.getMetricUnit());
		}

		@Override
		public void spend(Metric metric) {
			final URI base = serverBase;
			// Spending before issue succeeds, or after the address is cleared, throws here;
			// failures of the request itself are only logged.
			if (id == null || base == null) {
				throw new IllegalStateException("The permit has not been issued");
			}
			try {
				final StringBuilder form = new StringBuilder();
				param(form, "metric", metric.getId());
				for (Map.Entry<String, String> tag : metric.getTags().entrySet()) {
					param(form, "tag." + tag.getKey(), tag.getValue());
				}
				// The tags come from Metric's sorted map, so they are posted in key order, each as
				// tag.<key>.
				final HttpURLConnection c = post(base, "permits/" + URLEncoder.encode(id, StandardCharsets.UTF_8) + "/spend", form);
				if (c.getResponseCode() >= 300) {
					LOG.log(Level.WARNING, "The metric server refused to record %s: %s", metric, c.getResponseCode());
				}
				c.disconnect();
			} catch (IOException e) {
				LOG.log(Level.WARNING, e, "Could not record %s with the metric server", metric);
			}
		}
	}

	private static void param(StringBuilder form, String name, String value) {
		if (form.length() > 0) {
			form.append('&');
		}
		form.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
				.append(URLEncoder.encode(value, StandardCharsets.UTF_8));
	}

	private static HttpURLConnection post(URI base, String path, CharSequence form) throws IOException {
		final String b = base.toString();
		// Joins with exactly one slash: a base ending in /api or in /api/ both give /api/permits.
		final URI uri = URI.create(b.endsWith("/") ? b + path : b + "/" + path);
		final HttpURLConnection c = (HttpURLConnection) uri.toURL().openConnection();
		final SSLConfiguration ssl = sslConfiguration;
		// The TLS settings apply only to https addresses and only once they are set; otherwise the
		// JVM defaults serve.
		if (c instanceof HttpsURLConnection && ssl != null) {
			((HttpsURLConnection) c).setSSLSocketFactory(ssl.getSSLContext().getSocketFactory());
			// With host verification off, every host name is accepted.
			if (!ssl.hostVerificationEnabled()) {
				((HttpsURLConnection) c).setHostnameVerifier((host, session) -> true);
			}
		}
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// A connect or read timeout shows up as an IOException, which issue retries.
		c.setConnectTimeout(10000);
		c.setReadTimeout(30000);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// Writing the body sends the request; the caller then reads the status with
		// getResponseCode.
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		return c;
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream i = in) {
			final ByteArrayOutputStream b = new ByteArrayOutputStream();
			i.transferTo(b);
			return b.toString(StandardCharsets.UTF_8);
		}
	}
}
