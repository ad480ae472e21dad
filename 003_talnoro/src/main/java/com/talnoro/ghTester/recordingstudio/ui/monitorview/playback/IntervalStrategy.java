/*
 * Paces playback with the same fixed gap after every event, and estimates the time left as that
 * gap plus an average publish time for each event still to come.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.playback;

import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;

import java.util.List;

/**
 * {@link IntervalStrategy} is responsible for pacing between the playback of events by a fixed interval.
 */

class IntervalStrategy implements PlaybackPacingStrategy {

	private final long interval;
	private final List<RecordingStudioEvent> events;

	public IntervalStrategy(long interval, List<RecordingStudioEvent> events) {
		this.interval = interval;
		this.events = events;
	}

	@Override
	public long getTotalTimeLeftFrom(int eventIndex, long averagePublishTime) {
		int totalEventCount = events.size() - 1;
		int eventsLeftCount = totalEventCount - eventIndex;

		// events.size() - 1 is the last index. With 5 events at index 1, 3 events remain; an
		// average publish time of 20 and an interval of 100 give 3*20 + 3*100 = 360.
		return eventsLeftCount * averagePublishTime + eventsLeftCount * interval;
	}

	@Override
	public long getTimeToWait(int eventIndex) {
		return interval;
	}
}
