package com.talnoro.ghTester.server;

import java.util.ArrayList;
import java.util.List;

/**
 * The request counts of the stubs this engine runs, sent to the automation server as JSON for the
 * team space and project that the stubs belong to.
 */
public class StubMetrics {

	/**
	 * How many requests one stub execution has received.
	 */
	public static class RequestCount {
		private final String executionId;
		private final long count;
		private String stubId;
		private String stubName;

		public RequestCount(String executionId, long count) {
			this.executionId = executionId;
			this.count = count;
		}

		public String getExecutionId() {
			return executionId;
		}

		public long getCount() {
			return count;
		}

		public String getStubId() {
			return stubId;
		}

		public void setStubId(String stubId) {
			this.stubId = stubId;
		}

		public String getStubName() {
			return stubName;
		}

		public void setStubName(String stubName) {
			this.stubName = stubName;
		}
	}

	private final String spaceId;
	private final String projectId;
	private final List<RequestCount> counts = new ArrayList<>();

	public StubMetrics(String spaceId, String projectId) {
		this.spaceId = spaceId;
		this.projectId = projectId;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public String getProjectId() {
		return projectId;
	}

	public List<RequestCount> getCounts() {
		return counts;
	}

	public void addCount(RequestCount count) {
		counts.add(count);
	}
}
