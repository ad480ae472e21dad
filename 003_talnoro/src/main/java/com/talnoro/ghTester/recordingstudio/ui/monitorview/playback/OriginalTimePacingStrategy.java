/*
 * Reproduces the recorded spacing of events during playback. The wait after an event is the
 * timestamp gap to the next event. The time-left estimate is the recorded span from the current
 * event to the last one, plus an average publish time for each event still to come. All timestamps
 * come from the TimeProvider passed to the constructor.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.playback;

import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;

import java.util.List;

/**
 * {@link OriginalTimePacingStrategy} is responsible for pacing between the playback of events by replicating the time
 * between the original publication of the events.
 */

class OriginalTimePacingStrategy implements PlaybackPacingStrategy {

	private final List<RecordingStudioEvent> events;
	private final RecordingStudioEvent.TimeProvider timeProvider;

	public OriginalTimePacingStrategy(List<RecordingStudioEvent> events, RecordingStudioEvent.TimeProvider timeProvider) {
		this.events = events;
		this.timeProvider = timeProvider;
	}

	@Override
	public long getTotalTimeLeftFrom(int eventIndex, long averagePublishTime) {
		int totalEventCount = events.size() - 1;
		long lastEventTimestamp = getTimestamp(events.get(totalEventCount));
		long currentEventTimestamp = getTimestamp(events.get(eventIndex));
		int eventsLeftCount = totalEventCount - eventIndex;

		// With timestamps 1000, 1400 and 2000, index 0 and an average of 50, this gives (2000 -
		// 1000) + 2*50 = 1100.
		return (lastEventTimestamp - currentEventTimestamp) + eventsLeftCount * averagePublishTime;
	}

	@Override
	public long getTimeToWait(int eventIndex) {
		// The last event has no successor to measure a gap against, so no wait follows it.
		if (eventIndex < events.size() - 1) {
			long nextTimestamp = getTimestamp(events.get(eventIndex + 1));
			long currentTimestamp = getTimestamp(events.get(eventIndex));

			return nextTimestamp - currentTimestamp;
		}
		return 0;
	}

	private long getTimestamp(RecordingStudioEvent event) {
		return timeProvider.getTimestamp(event);
	}
}
