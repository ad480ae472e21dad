/*
 * Holds the settings for replaying recorded events and the time-ordered list of events that can be
 * replayed. The constructor sorts the given events with the TimeProvider and wraps them in a
 * FilterList, so getEvents and getEventCount only ever see supported action types. The pacing type
 * and interval fields are read back by PlaybackPacingType, which uses this model to compute the
 * total sleep time and to build a pacer. The environment starts as the project registry's
 * environment and can be replaced through setEnvironmentId.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.playback;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.matchers.Matcher;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

class PlaybackModel {
    
    /**
     * Accepts only non-null events whose action type is in SUPPORTED_TYPES, and rejects everything
     * else. As a single-constant enum, one shared matcher backs every model's filter.
     */
    enum EventMatchEditor implements Matcher<RecordingStudioEvent> {
        INSTANCE;

        @Override
        public boolean matches(RecordingStudioEvent item) {
            if (item == null || !SUPPORTED_TYPES.contains(item.getGHTesterActionType())) {
                return false;
            }
            return true;
        }
    }

    /**
     * Action type strings that playback can replay. The wrapper is unmodifiable and the backing
     * HashSet is not reachable from anywhere else, so the filter's rule cannot change at runtime.
     */
    public static final Collection<String> SUPPORTED_TYPES = Collections.unmodifiableCollection(new HashSet<String>(Arrays.asList("publish_action", "send_request_action"))); //$NON-NLS-1$ //$NON-NLS-2$

    private boolean runRules = true;
    private boolean stopOnError = false;
    private boolean usePacing = false;
    private PlaybackPacingType pacingType = PlaybackPacingType.INTERVAL;
    /**
     * Kept as text and parsed only by INTERVAL pacing. Unparsable text gives 0 in
     * calculateThreadSleepTime, but buildPacer parses it without a catch.
     */
    private String pacingIntervalInSeconds = "0.0"; //$NON-NLS-1$
    /**
     * A filtered view over the sorted events, so indexes and counts refer to supported events
     * only.
     */
    private final FilterList<RecordingStudioEvent> events;
    private String environment;
    private final RecordingStudioEvent.TimeProvider timeProvider;

    public PlaybackModel(RecordingStudioEvent[] events, Project proj, RecordingStudioEvent.TimeProvider timeProvider) {
        this.timeProvider = timeProvider;
        
        // Sorts the caller's array in place. The filtered list keeps this order, which
        // ORIGINAL_DELTAS relies on when it takes the first and last events.
        Arrays.sort(events, timeProvider);
        
        // Presized to the full array, although the filter may hide some of these events.
        EventList<RecordingStudioEvent> baseList = new BasicEventList<>(events.length);
        baseList.addAll(Arrays.asList(events));
        this.events = new FilterList<>(baseList, EventMatchEditor.INSTANCE);
        
        this.environment = proj.getEnvironmentRegistry().getEnvironmentID();
    }

    public boolean isStopOnError() {
        return stopOnError;
    }

    public void setStopOnError(boolean stopOnError) {
        this.stopOnError = stopOnError;
    }

    public boolean isUsePacing() {
        return usePacing;
    }

    public void setUsePacing(boolean usePacing) {
        this.usePacing = usePacing;
    }

    public PlaybackPacingType getPacingType() {
        return pacingType;
    }

    public void setPacingType(PlaybackPacingType pacingType) {
        this.pacingType = pacingType;
    }

    public String getPacingIntervalInSeconds() {
        return pacingIntervalInSeconds;
    }

    public void setPacingIntervalInSeconds(String pacingIntervalInSeconds) {
        this.pacingIntervalInSeconds = pacingIntervalInSeconds;
    }

    public RecordingStudioEvent.TimeProvider getTimeProvider() {
        return timeProvider;
    }

    public List<RecordingStudioEvent> getEvents() {
        return events;
    }

    /**
     * Delegates to the current pacing type. For example, INTERVAL with "0.5" and 5 events gives
     * 0.5 × 4 = 2.0 s, which is 2000 ms.
     */
    public long getThreadSleepTime() {
        return pacingType.calculateThreadSleepTime(this);
    }

    /**
     * Counts filtered events only, so unsupported recorded events are excluded.
     */
    public int getEventCount() {
        return events.size();
    }


    public boolean isRunningRules() {
        return runRules;
    }

    public void setRunningRules(boolean runRules) {
        this.runRules = runRules;
    }

    public String getEnvironmentId() {
        return environment;
    }

    public void setEnvironmentId(String environment) {
        this.environment = environment;
    }
}
