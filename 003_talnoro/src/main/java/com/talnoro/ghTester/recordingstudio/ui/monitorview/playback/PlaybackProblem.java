/*
 * Reports a playback failure for one recorded event as an error-level problem. Both constructors
 * build the problem source from the event, with or without a cause.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.playback;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.problems.AbstractProblem;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemSource;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;

final class PlaybackProblem extends AbstractProblem {

    public PlaybackProblem(RecordingStudioEvent event, String message, Throwable throwable) {
        super(createProblem(event), message, throwable, Problem.ERROR);
    }

    public PlaybackProblem(RecordingStudioEvent event, String message) {
        super(createProblem(event), message, Problem.ERROR);
    }

    public String getTypeDescription() {
        return GHMessages.PlaybackProblem_playbackErr;
    }

    private static ProblemSource createProblem(RecordingStudioEvent event) {
        // A weak reference lets the event be collected while the problem still exists. After that,
        // the label falls back to the deleted-event message.
        final Reference<RecordingStudioEvent> e = new WeakReference<>(event);
        
        return new ProblemSource() {
            @Override
            public String toString() {
                RecordingStudioEvent event = e.get();
                if (event == null) {
                    return GHMessages.PlaybackProblem_eventDeleted;
                } else {
                    // Builds the label fresh on each call from the event's sequence number and
                    // description.
                    return MessageFormat.format(GHMessages.PlaybackProblem_event, event.getSequenceNumber(), event.getDescription());
                }
            }
        };
    }
}
