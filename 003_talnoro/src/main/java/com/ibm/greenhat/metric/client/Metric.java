package com.ibm.greenhat.metric.client;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * A kind of metered event: an ID and tags that tell events of one ID apart. A plain metric is
 * chargeable; {@link FreeMetric} is not.
 */
public class Metric {

	private final String id;
	private final Map<String, String> tags;

	public Metric(String id) {
		this(id, Collections.<String, String>emptyMap());
	}

	public Metric(String id, Map<String, String> tags) {
		this.id = Objects.requireNonNull(id, "id");
		this.tags = Collections.unmodifiableMap(new TreeMap<>(tags));
	}

	public String getId() {
		return id;
	}

	public Map<String, String> getTags() {
		return tags;
	}

	public boolean isFree() {
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		Metric m = (Metric) o;
		return m.id.equals(id) && m.tags.equals(tags);
	}

	@Override
	public int hashCode() {
		return id.hashCode() * 31 + tags.hashCode();
	}

	/** The ID, then the tags: {@code rtvs.stub.evt_passthrough{type=delay}}. */
	@Override
	public String toString() {
		return tags.isEmpty() ? id : id + tags;
	}
}
