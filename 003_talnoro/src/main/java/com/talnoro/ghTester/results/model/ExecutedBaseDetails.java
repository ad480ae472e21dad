package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.runtime.jobs.JobState;

/**
 * A run of a single resource (a test or a stub): a leaf of the executions tree with its iteration
 * counts, status and notes.
 */
public abstract class ExecutedBaseDetails extends AbstractExecutedResourceDetails implements NotesProperty {

	/**
	 * The tree path identity of a test or stub run.
	 */
	public static class Key extends ExecutedResourceTreePathIdentity {

		Key(ExecutedBaseDetails details) {
			super(details);
		}

		@Override
		public ExecutedBaseDetails getDetails() {
			return (ExecutedBaseDetails) super.getDetails();
		}
	}

	private final NotesProperty m_notes;

	ExecutedBaseDetails(AbstractExecutedResourceDetails parent, Object executionId, String name, Long startTime, Long endTime, Integer totalIterations,
			String failedIterations, Integer failedIterationCount, JobState status, String resourceId, NotesProperty notes, String environment) {
		super(parent, executionId, newResult(startTime, endTime, totalIterations, failedIterations, failedIterationCount, status), resourceId, name, environment);
		m_notes = notes;
	}

	@Override
	public Object getExecutionId() {
		return super.getExecutionId();
	}

	@Override
	public ExecutedResourceTreePathIdentity getTreePathIdentity() {
		return new Key(this);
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
