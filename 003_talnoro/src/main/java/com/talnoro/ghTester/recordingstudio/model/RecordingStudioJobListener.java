/*
 * Callbacks for recording start, each received monitor event, and recording stop.
 */
package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.eventmonitor.MonitorEvent;

public interface RecordingStudioJobListener {
    void recordingStarted();

    void eventReceived(MonitorEvent event);

    void recordingStopped();
}
