package com.talnoro.ghTester.runtime;

/**
 * Callback for timing point hits and for later state changes of a source.
 */
public interface TimingPointListener {

    /**
     * A timing point has been hit
     * @param tp the timing point
     */
    void timingPointHit(TimingPoint tp);

    /**
     * The state of a timing point has been updated
     * @param source the source of the state update
     * @param newState the new state of the timing point
     */
    void timingPointStateUpdate(TimingPointSource source, int newState);
}
