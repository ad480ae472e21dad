package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.runtime.jobs.JobState;

/**
 * A scenario run inside a suite run (or a test cycle). Its children are the suites, scenarios,
 * tests and stubs that ran inside it.
 */
public class ExecutedScenarioDetails extends AbstractExecutedResourceDetails implements NotesProperty {

	static final String ICON = "com/talnoro/ghTester/images/movietake.gif"; //$NON-NLS-1$

	/**
	 * The tree path identity of a scenario run.
	 */
	public static class Key extends ExecutedResourceTreePathIdentity {

		Key(ExecutedScenarioDetails details) {
			super(details);
		}

		@Override
		public ExecutedScenarioDetails getDetails() {
			return (ExecutedScenarioDetails) super.getDetails();
		}
	}

	private final NotesProperty m_notes;
	private final JobState m_status;

	ExecutedScenarioDetails(AbstractExecutedResourceDetails parent, Object executionId, String scenarioId, String name, Long startTime, Long endTime,
			NotesProperty notes, JobState status) {
		super(parent, executionId, newResult(startTime, endTime, null, null, null, status), scenarioId, name, null);
		m_notes = notes;
		m_status = status;
	}

	@Override
	public Object getExecutionId() {
		return super.getExecutionId();
	}

	public Long getStartTime() {
		return getResult().getStartTime();
	}

	public Long getDuration() {
		return getResult().getDuration();
	}

	public JobState getStatus() {
		return m_status;
	}

	@Override
	protected String getUriScheme() {
		return "scenario-execution-data"; //$NON-NLS-1$ ResultsReader.SCENARIO_EXECUTION_DATA
	}

	@Override
	public ExecutedResourceTreePathIdentity getTreePathIdentity() {
		return new Key(this);
	}

	@Override
	public String getIcon() {
		return ICON;
	}

	@Override
	public boolean hasNotes() {
		return m_notes != null && m_notes.hasNotes();
	}

	@Override
	public String getNotes() {
		return m_notes == null ? null : m_notes.getNotes();
	}

	@Override
	public void setNotes(String text) {
		if (m_notes == null) {
			throw new UnsupportedOperationException("These details have no notes store"); //$NON-NLS-1$
		}
		m_notes.setNotes(text);
	}
}
