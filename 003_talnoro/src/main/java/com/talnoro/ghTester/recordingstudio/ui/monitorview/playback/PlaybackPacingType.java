/*
 * Selects how replayed events are spaced in time. Each constant computes an estimated total wait
 * in milliseconds from a PlaybackModel and builds the PlaybackPacingStrategy that paces the actual
 * run.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.playback;

import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.utils.Iterables;

/**
 *  Defines the playback pacing options. Note that the ordering of declarations
 *  in this enum will affect the order of presentation in the combo box!
 */
enum PlaybackPacingType {
    ORIGINAL_DELTAS {
        @Override
        public long calculateThreadSleepTime(PlaybackModel model) {
            RecordingStudioEvent firstEvent = Iterables.getFirst(model.getEvents());
            RecordingStudioEvent lastEvent = model.getEvents().get(model.getEventCount() - 1);
            RecordingStudioEvent.TimeProvider p = model.getTimeProvider();
            // Returns the span between the first and last event timestamps, taken in the model's
            // sorted order.
            return p.getTimestamp(lastEvent) - p.getTimestamp(firstEvent);
        }

        @Override
        public PlaybackPacingStrategy buildPacer(PlaybackModel model) {
            return new OriginalTimePacingStrategy(model.getEvents(), model.getTimeProvider());
        }
    },
    INTERVAL {
        @Override
        public long calculateThreadSleepTime(PlaybackModel model) {
            try {
                double intervalSeconds = Double.parseDouble(model.getPacingIntervalInSeconds());
                // Events have count − 1 gaps between them. For example, "2" with 4 events gives 2
                // × 3 = 6 s, which is 6000 ms.
                double totalSeconds = intervalSeconds * (model.getEventCount() - 1);
                return (long) (totalSeconds * 1000.0);
            } catch (NumberFormatException ex) {
                // Text that is not a number yields no wait instead of an error.
                return 0;
            }
        }

        @Override
        public PlaybackPacingStrategy buildPacer(PlaybackModel model) {
            double seconds = Double.parseDouble(model.getPacingIntervalInSeconds());
            // The cast truncates toward zero, so "1.2345" becomes 1234 ms.
            long interval = (long) (seconds * 1000.0);
            return new IntervalStrategy(interval, model.getEvents());
        }
    };

    public abstract long calculateThreadSleepTime(PlaybackModel playbackModel);
    public abstract PlaybackPacingStrategy buildPacer(PlaybackModel model);

}
