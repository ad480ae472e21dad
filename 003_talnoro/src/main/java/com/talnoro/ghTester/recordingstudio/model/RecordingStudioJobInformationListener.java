/*
 * Callback that receives batches of information or exception messages from a recording job.
 */
package com.talnoro.ghTester.recordingstudio.model;

public interface RecordingStudioJobInformationListener {
    public void recordingStudioJobInformation(RecordingStudioJobInformationEvent event);
}
