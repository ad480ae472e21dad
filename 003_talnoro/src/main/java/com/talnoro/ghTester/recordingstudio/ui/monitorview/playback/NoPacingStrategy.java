package com.talnoro.ghTester.recordingstudio.ui.monitorview.playback;

/**
 * {@link NoPacingStrategy} represents a scheme for pacing where no wait occurs between the publishing of each event.
 */

class NoPacingStrategy implements PlaybackPacingStrategy {

	@Override
	public long getTotalTimeLeftFrom(int eventIndex, long averagePublishTime) {
		// Without pacing no remaining time is reported, and the job neither schedules the status
		// timer nor shows a time-left line.
		return 0;
	}

	@Override
	public long getTimeToWait(int eventIndex) {
		return 0;
	}
}
