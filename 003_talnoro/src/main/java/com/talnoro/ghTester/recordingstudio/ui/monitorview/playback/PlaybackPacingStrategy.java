/*
 * Contract for pacers giving per-event waits and remaining playback time.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.playback;

interface PlaybackPacingStrategy {
    long getTotalTimeLeftFrom(int index, long actualTimeOfFirstEvent);
    long getTimeToWait(int index);
}
