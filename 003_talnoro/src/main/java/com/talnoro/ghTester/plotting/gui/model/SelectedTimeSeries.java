/*
 * Immutable value naming one test run as a time series: its start and end time, execution id,
 * resource id, display path and probe config. Its equality lets menu items and controllers match a
 * series by value rather than by identity.
 */
package com.talnoro.ghTester.plotting.gui.model;

import com.talnoro.config.Config;

/**
 * Contains identification information for an instance of a time series where a test is being executed.
 */
public final class SelectedTimeSeries {
	private final long m_startTime;
	private final long m_endTime;

	private final long m_executionId;
	private final String m_resourceId;
	private final String m_displayPath;
	private final Config m_probeConfig;

	public SelectedTimeSeries( final long startTime,
								final long endTime,
								final long executionId,
								final String resourceId,
								final String displayPath,
								final Config probeConfig ) {

		this.m_startTime = startTime;
		this.m_endTime = endTime;
		this.m_executionId = executionId;
		this.m_resourceId = resourceId;
		this.m_displayPath = displayPath;
		this.m_probeConfig = probeConfig;
	}

	/**
	 * Sums the execution id's hash with the resource id's hash when present; execution id 5 with a
	 * null resource id gives 5. Leaving out the times stays consistent with equals, since equal
	 * objects share both hashed fields.
	 */
	@Override
	public int hashCode() {
		int ret = Long.valueOf(m_executionId).hashCode();
		if (this.m_resourceId != null) {
			ret += this.m_resourceId.hashCode();
		}

		return ret;
	}

	@Override
	public boolean equals(final Object rhs) {
		if (rhs == this) {
			return true;
		}
		if (rhs instanceof SelectedTimeSeries) {
			final SelectedTimeSeries that = (SelectedTimeSeries) rhs;
			if (that.m_startTime == this.m_startTime &&
				that.m_endTime == this.m_endTime &&
				that.m_executionId == this.m_executionId) {
				if (that.m_resourceId == null &&
					this.m_resourceId == null) {
					return true;
				}
				if (that.m_resourceId != null) {
					return that.m_resourceId.equals(this.m_resourceId);
				}
			}
		}

		return false;
	}

	public long getEndTime() {
		return this.m_endTime;
	}

	/**
	 * Returns the config given at construction.
	 */
	public Config saveProbeState() {
		return this.m_probeConfig;
	}

	public long getStartTime() {
		return this.m_startTime;
	}

	public long getExecutionID() {
		return this.m_executionId;
	}

	public String getResourceID() {
		return this.m_resourceId;
	}

	public String getDisplayPath() {
		return this.m_displayPath;
	}

}
