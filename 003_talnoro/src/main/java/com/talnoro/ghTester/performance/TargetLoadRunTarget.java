/*
 * Builds a run profile that runs for the configured task duration and wraps it in a
 * RunProfileTargetDecorator, together with the target count, period, thread limit and the load
 * distribution type from the performance test's model.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.gui.ActionNodeProvider;
import com.talnoro.ghTester.gui.RunProfileResource;
import com.talnoro.ghTester.performance.model.LoadDistributionType;
import com.talnoro.ghTester.project.core.Project;

import java.util.concurrent.Future;

public class TargetLoadRunTarget extends PerformanceRunTarget {

	private final Future<Long>[] m_dtFK;

	private final int m_targetCount;
	private final int m_targetPeriod;
	private final int m_taskDuration;
	private final int m_maxTaskPoolThreads;

	public TargetLoadRunTarget(String targetID, String name, SlaveDbAPI slaveDbAPI, Future<Long>[] dtFK, int targetCount, int targetPeriod, int taskDuration, int maxTaskPoolThreads) {
		super(targetID,name,slaveDbAPI);
		m_dtFK = dtFK;
		m_targetCount = targetCount;
		m_targetPeriod = targetPeriod;
		m_taskDuration = taskDuration;
		m_maxTaskPoolThreads = maxTaskPoolThreads;
	}

	/**
	 * m_taskDuration is multiplied by 1000 in long arithmetic, e.g. 90 gives 90000, so large
	 * values cannot overflow int.
	 */
	@Override
	public ActionNodeProvider getActionNodeProvider(Project project) {
		// Run type 4 runs for the task duration, given here in milliseconds
		RunProfileResource rpr =
			createRunProfileResource(
				project,
				4,
				1000L * (long)m_taskDuration);

		// The distribution type is read before the null check, even when no profile could be
		// created and null is returned.
		LoadDistributionType ldt = getDTModel(getPerformanceTestResource(project)).getLoadDistributionType();
		if (rpr != null) {
			return new RunProfileTargetDecorator(project, rpr, m_targetCount, m_targetPeriod, getSlaveDbAPI(), m_dtFK, m_maxTaskPoolThreads, ldt);
		} else {
			return null;
		}
	}
}
