package com.talnoro.ghtester.rqm.execution.adapter.internal;

/**
 * Receives the console output of a running test, piece by piece.
 */
public interface TestOutputCallback {

    void onConsoleOutput(String output);
}
