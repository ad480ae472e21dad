package com.talnoro.ghtester.rqm.execution.adapter.internal;

/**
 * An implementation of the TestOutputCallback that forwards all callbacks immediately
 * to another TestOutputCallback
 *
 */
public abstract class ForwardingTestOutputCallback implements TestOutputCallback {

    @Override
    public void onConsoleOutput(String output) {
        // delegate() is called for every piece of output, so a subclass can change the target
        // between calls.
        delegate().onConsoleOutput(output);
    }

	protected abstract TestOutputCallback delegate();
}
