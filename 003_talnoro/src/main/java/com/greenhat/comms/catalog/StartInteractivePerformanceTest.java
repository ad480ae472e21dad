/*
 * Describes a performance test to start on an engine: the resource to run, how its iterations are
 * driven, how much each iteration logs, and which tags go in and come out. All fields are final
 * and set by the constructor, with the lists kept as given. The reply is a
 * StartInteractivePerformanceTestResponse carrying this message's correlation id and a task id.
 */
package com.greenhat.comms.catalog;

import com.greenhat.comms.api.Message;

import java.util.List;

/** Starts a performance test whose iterations the sender drives, one at a time or paced. */
public class StartInteractivePerformanceTest extends Message {

	private static final long serialVersionUID = 1L;

	/**
	 * SINGLE and PACED are the two ways of driving named in the class comment; RunIteration runs
	 * one iteration, and SetPace sets a target count per period.
	 */
	public enum PaceControlType {
		SINGLE, PACED
	}

	public enum IterationLoggingLevel {
		NONE, ERRORS, ERRORS_AND_WARNINGS, ALL
	}

	private final String resource;
	private final PaceControlType controlType;
	private final IterationLoggingLevel iterationLoggingLevel;
	/**
	 * Input tag values arrive in RunIteration's tagValues, and output tag values come back in
	 * TagValuesEvent; rejected names appear in the response's invalidTags.
	 */
	private final List<String> tagNames;
	private final List<String> outputTagNames;
	private final boolean ignoreTimedSectionErrors;
	private final String unifiedReportParentId;

	public StartInteractivePerformanceTest(final String resource, final PaceControlType controlType,
			final IterationLoggingLevel iterationLoggingLevel, final List<String> tagNames,
			final List<String> outputTagNames, final boolean ignoreTimedSectionErrors,
			final String unifiedReportParentId) {
		this.resource = resource;
		this.controlType = controlType;
		this.iterationLoggingLevel = iterationLoggingLevel;
		this.tagNames = tagNames;
		this.outputTagNames = outputTagNames;
		this.ignoreTimedSectionErrors = ignoreTimedSectionErrors;
		this.unifiedReportParentId = unifiedReportParentId;
	}

	public String getResource() {
		return resource;
	}

	public PaceControlType getControlType() {
		return controlType;
	}

	public IterationLoggingLevel getIterationLoggingLevel() {
		return iterationLoggingLevel;
	}

	public List<String> getTagNames() {
		return tagNames;
	}

	public List<String> getOutputTagNames() {
		return outputTagNames;
	}

	public boolean isIgnoreTimedSectionErrors() {
		return ignoreTimedSectionErrors;
	}

	public String getUnifiedReportParentId() {
		return unifiedReportParentId;
	}
}
