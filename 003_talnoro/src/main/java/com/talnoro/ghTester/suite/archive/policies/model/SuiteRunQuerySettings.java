/*
 * Immutable query settings for suite runs: a set of suite IDs, a run-only-by-me flag and a limit
 * that is either All or DateRange. The private constructor is reached only through the two
 * factories, so All always carries null start and end dates, while DateRange carries whatever
 * bounds the caller passes.
 */
package com.talnoro.ghTester.suite.archive.policies.model;

import java.util.Set;

public class SuiteRunQuerySettings {

	private final Long m_startDate;
	private final Long m_endDate;
	private final QueryLimit m_limit;
	private final boolean m_runOnlyByMe;
	private final Set<String> m_suiteIds;

	public enum QueryLimit {
		All,
		DateRange
	}

	private SuiteRunQuerySettings(Set<String> suiteIds, boolean runOnlyByMe, QueryLimit limit, Long startDate, Long endDate) {
		// The set is stored as passed, not copied, and getSuiteIds returns that same reference.
		m_suiteIds = suiteIds;
		m_limit = limit;
		m_runOnlyByMe = runOnlyByMe;
		m_startDate = startDate;
		m_endDate = endDate;
	}

	public Long getStartDate() {
		return m_startDate;
	}

	public Long getEndDate() {
		return m_endDate;
	}

	public QueryLimit getLimit() {
		return m_limit;
	}

	public boolean isRunOnlyByMe() {
		return m_runOnlyByMe;
	}

	public Set<String> getSuiteIds() {
		return m_suiteIds;
	}

	public static SuiteRunQuerySettings createLimitAll(Set<String> suiteIds, boolean runOnlyByMe) {
		return new SuiteRunQuerySettings(suiteIds, runOnlyByMe, QueryLimit.All, null, null);
	}

	public static SuiteRunQuerySettings createLimitRange(Set<String> suiteIds, boolean runOnlyByMe, Long startDate, Long endDate) {
		return new SuiteRunQuerySettings(suiteIds, runOnlyByMe, QueryLimit.DateRange, startDate, endDate);
	}

}
