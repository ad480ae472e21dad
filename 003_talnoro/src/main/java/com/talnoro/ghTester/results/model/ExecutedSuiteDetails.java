package com.talnoro.ghTester.results.model;

import java.util.Date;

/**
 * A suite run. In the results database a suite run and its top scenario run share one execution
 * row, so the suite takes its execution id, times and status from that scenario, its first child.
 */
public class ExecutedSuiteDetails extends AbstractExecutedResourceDetails {

	static final String ICON = "com/talnoro/ghTester/images/testsuitefolder.png"; //$NON-NLS-1$

	private final String m_label;
	private final String m_lockedBy;
	private final Date m_lockedDate;

	/**
	 * @param name the suite's display path
	 * @param resourceId the suite resource's id
	 * @param label the label the user gave this run, or null
	 * @param lockedBy who locked this run against deletion, or null
	 * @param lockedDate when it was locked, or null
	 */
	ExecutedSuiteDetails(AbstractExecutedResourceDetails parent, String name, String resourceId, String label, String lockedBy, Date lockedDate) {
		super(parent, null, newResult(null, null), resourceId, name, null);
		m_label = label;
		m_lockedBy = lockedBy;
		m_lockedDate = lockedDate;
	}

	/** Hears changes to this run (its label, say), for the views that show it. */
	@Override
	public void addPropertyChangeListener(java.beans.PropertyChangeListener l) {
		super.addPropertyChangeListener(l);
	}

	public String getLabel() {
		return m_label;
	}

	public String getLockedBy() {
		return m_lockedBy;
	}

	public Date getLockedDate() {
		return m_lockedDate;
	}

	/**
	 * @return the scenario run that this suite run holds, or null before it is added
	 */
	@Override
	public ExecutedScenarioDetails getExecutedScenarioDetails() {
		for (AbstractExecutedResourceDetails child : getChildren()) {
			if (child instanceof ExecutedScenarioDetails) {
				return (ExecutedScenarioDetails) child;
			}
		}
		return null;
	}

	@Override
	protected Object getExecutionId() {
		ExecutedScenarioDetails scenario = getExecutedScenarioDetails();
		return scenario == null ? null : scenario.getExecutionId();
	}

	@Override
	public Result getResult() {
		ExecutedScenarioDetails scenario = getExecutedScenarioDetails();
		return scenario == null ? super.getResult() : scenario.getResult();
	}

	@Override
	protected String getUriScheme() {
		return "scenario-execution-data"; //$NON-NLS-1$ ResultsReader.SCENARIO_EXECUTION_DATA
	}

	@Override
	public ExecutedResourceTreePathIdentity getTreePathIdentity() {
		return new ExecutedResourceTreePathIdentity(this);
	}

	@Override
	public String getIcon() {
		return ICON;
	}
}
