/*
 * Holds the launched jobs shown in the UI, tracks one selected job and passes recording events to
 * registered listeners. Removing the selected job first moves the selection to a remaining job,
 * then lets the base model drop the jobs.
 */
package com.talnoro.ghTester.runtime.jobs;

import com.talnoro.eventmonitor.MonitorEvent;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioJobListener;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JobUiModel extends JobModel<ILaunch>{
	/**
	 * Copy-on-write, so the fire methods iterate a snapshot while listeners are added or removed.
	 */
	private final List<RecordingStudioJobListener> m_rsjListeners;
	private ILaunch m_selected;

	public JobUiModel() {
		super(false);
		this.m_rsjListeners = new CopyOnWriteArrayList<>();
	}

	public void fireRecordingStarted() {
		for(RecordingStudioJobListener listener : this.m_rsjListeners){
			listener.recordingStarted();
		}
	}

	public void fireEventReceived(MonitorEvent event) {
		for(RecordingStudioJobListener listener : this.m_rsjListeners){
			listener.eventReceived(event);
		}
	}

	public void fireRecordingStopped() {
		for(RecordingStudioJobListener listener : this.m_rsjListeners){
			listener.recordingStopped();
		}
	}

	public void addRecordingStudioJobListener(final RecordingStudioJobListener listener) {
		this.m_rsjListeners.add(listener);
	}

	public void removeRecordingStudioJobListener(final RecordingStudioJobListener listener) {
		this.m_rsjListeners.remove(listener);
	}


	@Override
	public synchronized void remove(Collection<ILaunch> jobsToRemove) {
		// Example: jobs A, B, C, D with B selected and B, C removed; A is noted, B sets
		// afterSelected, C is skipped and D is chosen. Removing B, C, D instead leaves A, and
		// removing all gives null.
		if(jobsToRemove.contains(m_selected)) {
			// select the next remaining job after the selected one, or else the last remaining one before it
			boolean afterSelected = false;
			ILaunch toSelect = null;
			Iterator<ILaunch> i = getJobs().iterator();
			while(i.hasNext()) {
				ILaunch job = i.next();
				if(job == m_selected) {
					afterSelected = true;
					continue;
				}
				if(!jobsToRemove.contains(job)) {
					toSelect = job;
					if(afterSelected) {
						break;
					}
				}
			}
			
			selectJob(toSelect);
		}
		super.remove(jobsToRemove);
	}

	public synchronized boolean selectJob(ILaunch job) {
		// A null job is accepted and clears the selection; a job not held by the model is refused.
		if (job != null && !getJobs().anyMatch(job::equals)) {
			return false;
		}



		ILaunch oldJob = m_selected;
		if (m_selected != job) {
			m_selected = job;
		}

		// Listeners are told even when the selection did not change; only those implementing
		// JobUiModelListener receive it.
		for (JobModelListener l : m_listeners) {
			if (l instanceof JobUiModelListener) {
				((JobUiModelListener) l).jobSelectionChanged(job, oldJob);
			}
		}
		return true;
	}

	@Override
	protected ILaunch toJob(ILaunch info) {
		return info;
	}

	@Override
	public void add(ILaunch runOrTask) {
		addInfo(runOrTask);
	}

}
