/*
 * Sends each piece of console output on to every delegate supplied by a subclass, in iteration
 * order.
 */
package com.talnoro.ghtester.rqm.execution.adapter.internal;

public abstract class AggregateTestOutputCallback implements FlushableTestOutputCallback {

	@Override
	public void onConsoleOutput(String output) {
		for (TestOutputCallback delegate : delegates()) {
			delegate.onConsoleOutput(output);
		}
	}
	
	protected abstract Iterable<TestOutputCallback> delegates();

}
