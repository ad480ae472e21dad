package com.greenhat.vie.comms1.agent;

import org.eclipse.emf.common.util.EList;

/** Resets metrics of a task. */
public interface ResetMetrics extends Command {
	int getTaskId();

	EList<String> getMetricNames();
}
