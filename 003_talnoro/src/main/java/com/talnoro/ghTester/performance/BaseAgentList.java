package com.talnoro.ghTester.performance;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseAgentList implements DynamicAgentProvider.AgentList {

	private final Set<String> usedUrls = new HashSet<String>();

	@Override
	public final synchronized List<String> getSlaveAgentUrls() {
		// Returns each URL at most once per instance; later calls yield only newly listed agents.
		// getUrls must return a modifiable list.
		List<String> urls = getUrls();

		urls.removeAll(this.usedUrls);
		this.usedUrls.addAll(urls);

		return urls;
	}

	/**
	 * Get a list of the currently available Slave Agent URLs.
	 *
	 * @return a non-{@code null}, modifiable list of URLs. May be empty.
	 */
	abstract List<String> getUrls();
}
