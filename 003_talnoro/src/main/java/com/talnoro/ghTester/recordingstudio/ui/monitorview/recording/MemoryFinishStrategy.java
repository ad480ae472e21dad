/*
 * Stops a recording once memory use passes a target. execute registers a job listener whose
 * recordingStarted starts a one-thread scheduler. From the first tick and every 500 ms after, it
 * checks whether ScheduleRecordingUtils.getConsumedMemory exceeds the target fixed at
 * construction. When it does, the check posts recorder.stop to the Swing event thread, and keeps
 * posting it each tick until recordingStopped shuts the scheduler down. recordingStopped also
 * unregisters the listener later on the event thread.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.recording;

import com.talnoro.eventmonitor.MonitorEvent;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioJobListener;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

class MemoryFinishStrategy implements RecordingFinishStrategy {

	private final Recorder recorder;
	private final long memoryTarget;
	private ScheduledExecutorService executor;
	private RecordingStudioJobListener listener;
	/**
	 * Set on the first recordingStopped after the scheduler exists, so shutdownNow and the
	 * listener removal happen only once.
	 */
	private boolean shuttingDown = false;

	MemoryFinishStrategy(Recorder recorder, byte targetPercentageOfMemoryToConsume) {
		this.recorder = recorder;
		this.memoryTarget = ScheduleRecordingUtils.getMemoryTarget(targetPercentageOfMemoryToConsume);
	}
	
	@Override
	public void execute() {
		this.listener = new RecordingStudioJobListener() {
			@Override
			public void recordingStarted() {
				executor = Executors.newScheduledThreadPool(1);
				executor.scheduleAtFixedRate(new MemoryPollingRunnable(), 0, 500, TimeUnit.MILLISECONDS);
			}
			
			@Override
			public void eventReceived(MonitorEvent event) {
				// nothing
			}
			
			@Override
			public void recordingStopped() {
				if(executor != null && !shuttingDown) {
					shuttingDown = true;
					executor.shutdownNow();
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							recorder.removeListener(listener);		
						}
					});
				}
			}
		};
		this.recorder.addListener(this.listener);
	}
	
	private class MemoryPollingRunnable implements Runnable {
		@Override
		public void run() {
			if (isConsumedGreaterThanTarget()) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						recorder.stop();
					}
				});
			}
		}
		
		private boolean isConsumedGreaterThanTarget() {
			if (ScheduleRecordingUtils.getConsumedMemory() > memoryTarget) {
				return true;
			}
			return false;
		}

	}

}
